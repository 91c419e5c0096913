package a7;

import java.io.IOException;

/** okhttp's Http2Stream, with close: the first error code and exception it is closed with stay. */
public final class a0_2 {
    public b_2 errorCode;
    public IOException errorException;

    public void c(b_2 rstStatusCode, IOException errorException) throws IOException {
        if (errorCode != null) {
            return;
        }
        this.errorCode = rstStatusCode;
        this.errorException = errorException;
    }
}
