package app.http1;

import streams.g_2;
import streams.l_2;
import streams.v_2;
import streams.z_2;

import java.io.IOException;

import t5.Intrinsics;

public final class FixedLengthSink implements v_2 {

	public final l_2 forwardingTimeout;

	public final Http1Codec codec;

	public boolean closed;

	public FixedLengthSink(final Http1Codec codec) {

		this.codec = codec;
		forwardingTimeout = new l_2(codec.sink.timeout());
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		// Unlike ChunkedSink, close writes nothing. It only detaches the timeout and sets state 3.
		closed = true;
		final l_2 forwardingTimeout = this.forwardingTimeout;
		final z_2 delegate = forwardingTimeout.e;
		forwardingTimeout.e = z_2.d;
		delegate.a();
		delegate.b();
		codec.state = 3;
	}

	@Override
	public void f(final g_2 source, final long byteCount) {
		Intrinsics.s(source, "source");
		if (closed) {
			throw new IllegalStateException("closed".toString());
		}
		final long size = source.size;
		// A negative byteCount, or one larger than source.size, throws ArrayIndexOutOfBoundsException
		// before anything is written.
		if (byteCount < 0 || 0 > size || size < byteCount) {
			throw new ArrayIndexOutOfBoundsException();
		}
		codec.sink.f(source, byteCount);
	}

	@Override
	public void flush() throws IOException {
		// Flushing after close does nothing.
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
