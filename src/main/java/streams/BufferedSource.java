package streams;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** okio's BufferedSource as app/http1 reads it, over a Source: readUtf8LineStrict(limit) reads one line of at most limit bytes. */
public final class BufferedSource implements x_2 {
    public final Source source;
    public final Timeout timeout = new Timeout();

    public BufferedSource(Source source) {
        this.source = source;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        return source.read(sink, byteCount);
    }

    /** The bytes up to the next "\n" or "\r\n", which is consumed; EOFException when the source ends or limit passes first. */
    public String readUtf8LineStrict(long limit) throws EOFException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Holds one byte at a time; readByte empties it again before the next read.
        Buffer next = new Buffer();
        while (true) {
            // One byte at a time, so that nothing after the line is taken from the source.
            if (source.read(next, 1) == -1) {
                // The message gives how many line bytes had been read when the source ended.
                throw new EOFException("\\n not found: size=" + line.size());
            }
            byte b = next.readByte();
            if (b == '\n') {
                break;
            }
            // Checked only before storing a byte that is not '\n'. A line of exactly limit bytes
            // plus '\n' passes, but the '\r' of "\r\n" counts toward limit.
            if (line.size() >= limit) {
                throw new EOFException("\\n not found: limit=" + limit);
            }
            line.write(b);
        }
        byte[] bytes = line.toByteArray();
        // Only one trailing '\r' is dropped: "a\r\r\n" gives "a\r".
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
