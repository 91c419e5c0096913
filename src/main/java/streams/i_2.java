package streams;

import java.io.EOFException;
import java.io.IOException;

/** okio's BufferedSource as app/http1 reads it, over an okio source: B(limit) reads one line of at most limit bytes. */
public final class i_2 implements x_2 {
    public final okio.BufferedSource source;
    public final z_2 timeout = new z_2();

    public i_2(okio.Source source) {
        this.source = okio.Okio.buffer(source);
    }

    @Override
    public long read(g_2 sink, long byteCount) throws IOException {
        long read = source.read(sink.buffer, byteCount);
        if (read > 0) {
            sink.e += read;
        }
        return read;
    }

    public String B(long limit) throws EOFException {
        try {
            return source.readUtf8LineStrict(limit);
        } catch (IOException e) {
            throw BufferedSink.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public z_2 timeout() {
        return timeout;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
