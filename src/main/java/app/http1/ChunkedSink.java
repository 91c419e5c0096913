/*
 * Writes a request body in HTTP/1.1 chunked transfer coding onto codec.sink. Each non-empty write
 * becomes a hex length line, the bytes and a CRLF, and close ends the body with the zero-length
 * chunk.
 */
package app.http1;

import streams.Buffer;
import streams.ForwardingTimeout;
import streams.Timeout;
import streams.v_2;

import java.io.IOException;

import t5.Intrinsics;

public final class ChunkedSink implements v_2 {

	public final ForwardingTimeout forwardingTimeout;

	public boolean closed;

	public final Http1Codec codec;

	public ChunkedSink(final Http1Codec codec) {
		this.codec = codec;
		forwardingTimeout = new ForwardingTimeout(codec.sink.timeout());
	}

	@Override
	public synchronized void close() {
		if (closed) {
			return;
		}
		closed = true;
		// The terminator is written before the timeout is detached and codec.state becomes 3. Any
		// write after this point throws because closed is already set.
		codec.sink.writeUtf8("0\r\n\r\n");
		{
			ForwardingTimeout forwardingTimeout = this.forwardingTimeout;
			Timeout delegate = forwardingTimeout.delegate;
			forwardingTimeout.delegate = Timeout.NONE;
			delegate.clearDeadline();
			delegate.clearTimeout();
			codec.state = 3;
			return;
		}
	}

	@Override
	public void write(Buffer source, long byteCount) {
		Intrinsics.s(source, "source");
		if (closed) {
			throw new IllegalStateException("closed".toString());
		}
		// Zero-length writes are skipped, because a chunk of size 0 would end the body. For
		// example, 26 bytes go out as "1a\r\n", the data, then "\r\n".
		if (byteCount != 0) {
			codec.sink.writeHexadecimalUnsignedLong(byteCount);
			codec.sink.writeUtf8("\r\n");
			codec.sink.write(source, byteCount);
			codec.sink.writeUtf8("\r\n");
		}
	}

	@Override
	public synchronized void flush() throws IOException {
		if (closed) {
			return;
		}
		codec.sink.flush();
	}

	@Override
	public Timeout timeout() {
		return forwardingTimeout;
	}
}
