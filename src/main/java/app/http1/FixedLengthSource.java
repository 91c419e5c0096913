/*
 * Reads a response body of known length from codec.source, never asking for more than
 * bytesRemaining and returning -1 once that reaches zero. Reaching zero, either at construction or
 * after a read, detaches the timeout. An early end of stream marks the connection with
 * noNewExchanges, detaches the timeout and throws ProtocolException.
 */
package app.http1;

import streams.Buffer;

import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;

import t5.Intrinsics;

import app.thread.Util;

public final class FixedLengthSource extends AbstractSource {

	public long bytesRemaining;

	public FixedLengthSource(final Http1Codec codec, final long bytesRemaining) {
		super(codec);
		this.bytesRemaining = bytesRemaining;
		if (bytesRemaining == 0L) {
			detachTimeout();
		}
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		// Closing with bytes still unread and Util.discard returning false triggers
		// codec.connection.noNewExchanges() and a detach.
		if (bytesRemaining != 0L && !Util.discard(this, TimeUnit.MILLISECONDS)) {
			codec.connection.noNewExchanges();
			detachTimeout();
		}
		closed = true;
	}

	@Override
	public long read(final Buffer sink, final long byteCount) {
		try {
			Intrinsics.s(sink, "sink");
			if (byteCount < 0L) {
				final String message = "byteCount < 0: " + byteCount;
				throw new IllegalArgumentException(message.toString());
			}
			if (closed) {
				throw new IllegalStateException("closed".toString());
			}
			if (bytesRemaining == 0L) {
				return -1L;
			}
			// The request is capped at what is left. For example, with 10 remaining and byteCount
			// 8192 it asks for 10, and a read of 4 leaves 6.
			final long read = super.read(sink, Math.min(bytesRemaining, byteCount));
			if (read == -1L) {
				codec.connection.noNewExchanges();
				final ProtocolException protocolException = new ProtocolException("unexpected end of stream");
				detachTimeout();
				throw protocolException;
			} else {
				bytesRemaining -= read;
				if (bytesRemaining == 0L) {
					detachTimeout();
				}
				return read;
			}
		} catch (final Throwable t) {
			// rethrow lets checked exceptions such as ProtocolException leave read, which does not
			// declare them.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
