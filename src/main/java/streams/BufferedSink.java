package streams;

import java.io.IOException;

/**
 * okio's BufferedSink as app/http1 writes through it, over an okio sink: E writes text, o a number in
 * hexadecimal, f the bytes of a g_2.
 */
public final class BufferedSink implements v_2 {
    public final okio.BufferedSink sink;
    public final z_2 timeout = new z_2();

    public BufferedSink(okio.Sink sink) {
        this.sink = okio.Okio.buffer(sink);
    }

    public BufferedSink E(String text) {
        try {
            sink.writeUtf8(text);
        } catch (IOException e) {
            throw BufferedSink.<RuntimeException>rethrow(e);
        }
        return this;
    }

    public BufferedSink o(long value) {
        try {
            sink.writeHexadecimalUnsignedLong(value);
        } catch (IOException e) {
            throw BufferedSink.<RuntimeException>rethrow(e);
        }
        return this;
    }

    @Override
    public void f(g_2 source, long byteCount) {
        try {
            sink.write(source.buffer, byteCount);
        } catch (IOException e) {
            throw BufferedSink.<RuntimeException>rethrow(e);
        }
        source.e -= byteCount;
    }

    @Override
    public void flush() throws IOException {
        sink.flush();
    }

    @Override
    public z_2 timeout() {
        return timeout;
    }

    @Override
    public void close() throws IOException {
        sink.close();
    }

    // Lets an IOException leave a method that declares none, as the callers expect.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
