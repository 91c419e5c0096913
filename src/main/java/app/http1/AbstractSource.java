package app.http1;

import streams.Buffer;
import streams.ForwardingTimeout;
import streams.Timeout;
import streams.x_2;

import java.io.IOException;

import t5.Intrinsics;

/**
 * Base for HTTP/1 body sources. Reads go through codec.source, and each source has its own forwarding
 * timeout.
 */
public abstract class AbstractSource implements x_2 {

	public final ForwardingTimeout forwardingTimeout;

	public boolean closed;

	public final Http1Codec codec;

	public AbstractSource(final Http1Codec codec) {
		this.codec = codec;
		forwardingTimeout = new ForwardingTimeout(codec.source.timeout());
	}

	/**
	 * State 6 means already detached, so repeat calls do nothing. Any state other than 5 or 6
	 * throws.
	 */
	public final void detachTimeout() {
		if (codec.state == 6) {
			return;
		}
		if (codec.state != 5) {
			throw new IllegalStateException("state: " + codec.state);
		}

		final ForwardingTimeout timeout = forwardingTimeout;
		final Timeout delegate = timeout.delegate;
		// The delegate is swapped out before it is touched, so later timeout calls no longer reach
		// it.
		timeout.delegate = Timeout.NONE;
		delegate.clearDeadline();
		delegate.clearTimeout();
		codec.state = 6;
	}

	@Override
	public long read(final Buffer sink, final long byteCount) {
		try {
			Intrinsics.s(sink, "sink");
			try {
				return codec.source.read(sink, byteCount);
			} catch (final IOException e) {
				// On an I/O error, codec.connection.noNewExchanges() runs and the timeout is detached
				// before the exception propagates.
				codec.connection.noNewExchanges();
				detachTimeout();
				throw e;
			}
		} catch (final Throwable t) {
			// Rethrown unchecked so that IOException can escape read, which declares none.
			throw rethrow(t);
		}
	}

	@Override
	public final Timeout timeout() {
		return forwardingTimeout;
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
