package streams;

import java.io.Closeable;
import java.io.IOException;

/** okio's Source as app/http1 sees it. */
public interface x_2 extends Closeable {
    /**
     * Unlike Source.read, this declares IOException.
     */
    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();
}
