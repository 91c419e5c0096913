package streams;

import java.io.Closeable;
import java.io.IOException;

/** okio's Sink as app/http1 sees it: write writes byteCount bytes taken from source. */
public interface v_2 extends Closeable {
    /**
     * BufferedSink passes its own write straight to the Sink's.
     */
    void write(Buffer source, long byteCount);

    void flush() throws IOException;

    Timeout timeout();
}
