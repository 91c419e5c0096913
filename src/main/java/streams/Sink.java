package streams;

import java.io.IOException;

/** okio's Sink under the name streams/* uses. */
public interface Sink {
    /**
     * Only flush declares IOException; write and close declare no checked exception.
     */
    void write(Buffer source, long byteCount);

    void flush() throws IOException;

    void close();

    Timeout timeout();
}
