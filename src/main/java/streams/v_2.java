package streams;

import java.io.Closeable;
import java.io.IOException;

/** okio's Sink as app/http1 sees it: f writes byteCount bytes taken from source. */
public interface v_2 extends Closeable {
    void f(Buffer source, long byteCount);

    void flush() throws IOException;

    Timeout timeout();
}
