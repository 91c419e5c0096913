/*
 * Reads a response body with no declared length until codec.source reports end of stream.
 * inputExhausted then latches, so later reads return -1 without touching the source.
 */
package app.http1;

import streams.Buffer;

import t5.Intrinsics;

public final class UnknownLengthSource extends AbstractSource {

	public boolean inputExhausted;

	public UnknownLengthSource(final Http1Codec http1Codec) {
		super(http1Codec);
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		// Closing before the end detaches the timeout here; after exhaustion, read has already
		// detached it.
		if (!inputExhausted) {
			detachTimeout();
		}
		closed = true;
	}

	@Override
	public long read(final Buffer sink, final long byteCount) {
		Intrinsics.s(sink, "sink");
		if (byteCount < 0L) {
			final String message = "byteCount < 0: " + byteCount;
			throw new IllegalArgumentException(message.toString());
		}
		if (closed) {
			throw new IllegalStateException("closed".toString());
		}
		if (inputExhausted) {
			return -1L;
		}
		final long read = super.read(sink, byteCount);
		if (read == -1L) {
			inputExhausted = true;
			detachTimeout();
			return -1L;
		} else {
			return read;
		}
	}
}
