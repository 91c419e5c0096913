package app.http1;

import streams.g_2;
import streams.l_2;
import streams.v_2;
import streams.z_2;

import java.io.IOException;

import t5.Intrinsics;

public final class ChunkedSink implements v_2 {

	public final l_2 forwardingTimeout;

	public boolean closed;

	public final Http1Codec codec;

	public ChunkedSink(final Http1Codec codec) {
		this.codec = codec;
		forwardingTimeout = new l_2(codec.sink.timeout());
	}

	@Override
	public synchronized void close() {
		if (closed) {
			return;
		}
		closed = true;
		// A zero-length chunk followed by a blank line ends a chunked body.
		codec.sink.E("0\r\n\r\n");
		{
			l_2 forwardingTimeout = this.forwardingTimeout;
			z_2 delegate = forwardingTimeout.e;
			forwardingTimeout.e = z_2.d;
			delegate.a();
			delegate.b();
			// State 3 is set only after the terminator is written. The closed flag makes repeat
			// closes do nothing.
			codec.state = 3;
			return;
		}
	}

	@Override
	public void f(g_2 source, long byteCount) {
		Intrinsics.s(source, "source");
		if (closed) {
			throw new IllegalStateException("closed".toString());
		}
		// Zero bytes are skipped, because a zero-size chunk would end the body early.
		if (byteCount != 0) {
			// Each chunk is framed as a length line, CRLF, the bytes, then CRLF.
			codec.sink.o(byteCount);
			codec.sink.E("\r\n");
			codec.sink.f(source, byteCount);
			codec.sink.E("\r\n");
		}
	}

	@Override
	public synchronized void flush() throws IOException {
		// Flushing after close is ignored rather than failing.
		if (closed) {
			return;
		}
		codec.sink.flush();
	}

	@Override
	public z_2 timeout() {
		return forwardingTimeout;
	}
}
