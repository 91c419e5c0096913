package a7;

import java.io.IOException;

/** okhttp's Http2Stream, with close: the first error code and exception it is closed with stay. */
public final class Http2Stream {
    public ErrorCode errorCode;
    public IOException errorException;

    public void close(ErrorCode rstStatusCode, IOException errorException) throws IOException {
        // Only the first close counts; later calls leave the first code and exception in place.
        if (errorCode != null) {
            return;
        }
        this.errorCode = rstStatusCode;
        this.errorException = errorException;
    }
}
