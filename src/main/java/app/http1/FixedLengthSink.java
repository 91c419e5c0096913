/*
 * Passes request body bytes straight to codec.sink with no framing. Close detaches the forwarding
 * timeout and moves codec.state to 3.
 */
package app.http1;

import streams.Buffer;
import streams.ForwardingTimeout;
import streams.Timeout;
import streams.v_2;

import java.io.IOException;

import t5.Intrinsics;

public final class FixedLengthSink implements v_2 {

	public final ForwardingTimeout forwardingTimeout;

	public final Http1Codec codec;

	public boolean closed;

	public FixedLengthSink(final Http1Codec codec) {

		this.codec = codec;
		forwardingTimeout = new ForwardingTimeout(codec.sink.timeout());
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		final ForwardingTimeout forwardingTimeout = this.forwardingTimeout;
		final Timeout delegate = forwardingTimeout.delegate;
		// Timeout.NONE is swapped in before the old delegate is cleared. Later timeout() callers
		// then see no deadline, and the sink's own timeout has both its deadline and its timeout
		// removed.
		forwardingTimeout.delegate = Timeout.NONE;
		delegate.clearDeadline();
		delegate.clearTimeout();
		codec.state = 3;
	}

	@Override
	public void write(final Buffer source, final long byteCount) {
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
		// Only the bounds of source are checked here. No running count against an expected length
		// is kept.
		codec.sink.write(source, byteCount);
	}

	@Override
	public void flush() throws IOException {
		// A flush after close is a silent no-op.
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
