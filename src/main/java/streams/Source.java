package streams;

import java.io.Closeable;

/** okio's Source under the name streams/* uses. */
public interface Source extends Closeable {
    /**
     * Declares no IOException, unlike close, which it inherits from Closeable.
     */
    long read(Buffer sink, long byteCount);

    Timeout timeout();
}
