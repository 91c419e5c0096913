package streams;

import java.io.IOException;

/**
 * okio's BufferedSink as app/http1 writes through it, over a Sink: E writes text, o a number in
 * hexadecimal, f the bytes of a Buffer.
 */
public final class BufferedSink implements v_2 {
    public final Sink sink;
    public final Timeout timeout = new Timeout();

    public BufferedSink(Sink sink) {
        this.sink = sink;
    }

    public BufferedSink E(String text) {
        Buffer bytes = new Buffer().writeUtf8(text);
        sink.write(bytes, bytes.size);
        return this;
    }

    public BufferedSink o(long value) {
        return E(Long.toHexString(value));
    }

    @Override
    public void f(Buffer source, long byteCount) {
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
