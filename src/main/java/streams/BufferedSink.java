package streams;

import java.io.IOException;

/**
 * okio's BufferedSink as app/http1 writes through it, over a Sink: writeUtf8 writes text,
 * writeHexadecimalUnsignedLong a number in hexadecimal, write the bytes of a Buffer.
 */
public final class BufferedSink implements v_2 {
    public final Sink sink;
    /**
     * This is its own timeout, separate from the sink's.
     */
    public final Timeout timeout = new Timeout();

    public BufferedSink(Sink sink) {
        this.sink = sink;
    }

    public BufferedSink writeUtf8(String text) {
        // Encodes into a fresh Buffer and hands all of it to the sink at once; nothing is held
        // back here.
        Buffer bytes = new Buffer().writeUtf8(text);
        sink.write(bytes, bytes.size);
        return this;
    }

    public BufferedSink writeHexadecimalUnsignedLong(long value) {
        // Lower case, with no leading zeros or prefix: 255 gives "ff" and -1 gives
        // "ffffffffffffffff".
        return writeUtf8(Long.toHexString(value));
    }

    @Override
    public void write(Buffer source, long byteCount) {
        sink.write(source, byteCount);
    }

    @Override
    public void flush() throws IOException {
        sink.flush();
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public void close() {
        sink.close();
    }
}
