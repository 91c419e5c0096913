/*
 * Adapts reads in one of two modes picked by the constructor. Kind 1 checks the Timeout and then
 * reads from an InputStream into the buffer's writable tail segment. Kind 0 brackets each read and
 * close on a wrapped source with enter and exit on an AsyncTimeout. In both modes the meaning of
 * first and second depends on kind. Checked exceptions are rethrown without being declared.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;

import t5.Intrinsics;

public final class TimeoutSource implements Source {
    /**
     * 0 wraps a source under an async timeout and 1 reads from an InputStream; it picks how first
     * and second are cast.
     */
    public final int kind;
    /**
     * Kind 0 holds the AsyncTimeout; kind 1 holds the InputStream.
     */
    public final Object first;
    /**
     * Kind 0 holds the wrapped Source; kind 1 holds the Timeout returned by timeout().
     */
    public final Object second;

    public TimeoutSource(InputStream in, Timeout timeout) {
        this.kind = 1;
        this.first = in;
        this.second = timeout;
    }

    public TimeoutSource(SocketTimeout timeout, TimeoutSource source) {
        this.kind = 0;
        this.first = timeout;
        this.second = source;
    }

    @Override
    public final void close() {
        try {
            switch (this.kind) {
                case 0: {
                    Source source = (Source) this.second;
                    AsyncTimeout asyncTimeout = (AsyncTimeout) this.first;
                    // Close is timed like read: an IOException turns into a timeout exception only
                    // if exit says the deadline passed.
                    asyncTimeout.enter();
                    try {
                        try {
                            source.close();
                        } catch (IOException e) {
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    // A close that finished after the deadline still throws a cause-less timeout
                    // exception.
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException(null);
                    }
                    return;
                }
                // Plain mode closes the stream without consulting the timeout.
                default:
                    ((InputStream) this.first).close();
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Timeout timeout() {
        switch (this.kind) {
            case 0:
                return (AsyncTimeout) this.first;
            default:
                return (Timeout) this.second;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                StringBuilder sb = new StringBuilder("AsyncTimeout.source(");
                sb.append(this.second);
                sb.append(")");
                return sb.toString();
            default:
                return "source(" + this.first + ")";
        }
    }

    @Override
    public final long read(Buffer buffer, long j) {
        try {
            switch (this.kind) {
                case 0: {
                    Intrinsics.checkNotNullParameter(buffer, "sink");
                    Source source = (Source) this.second;
                    AsyncTimeout asyncTimeout = (AsyncTimeout) this.first;
                    // The whole delegate read runs as one timed call.
                    asyncTimeout.enter();
                    long read;
                    try {
                        try {
                            // keeps the IOException handler below valid for the compiler
                            if (false) {
                                throw (IOException) null;
                            }
                            read = source.read(buffer, j);
                        } catch (IOException e) {
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    // A read that returned data but overran the deadline throws, and its count is
                    // lost.
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException(null);
                    }
                    return read;
                }
                default:
                    Intrinsics.checkNotNullParameter(buffer, "sink");
                    // A zero count returns before the timeout check, so in this mode a zero-byte
                    // read never fails on a reached deadline.
                    if (j == 0) {
                        return 0;
                    }
                    if (j >= 0) {
                        // A deadline that has already passed fails before any byte is read.
                        try {
                            ((Timeout) this.second).throwIfReached();
                            // Asks for a tail segment with room for at least one byte.
                            Segment writableSegment = buffer.writableSegment(1);
                            // Caps the read at both j and the room left in the segment. For
                            // example, with j = 1000 and 192 bytes of room, at most 192 bytes are
                            // read, and the stream may return fewer.
                            int read2 = ((InputStream) this.first).read(writableSegment.data, writableSegment.limit, (int) Math.min(j, Segment.SIZE - writableSegment.limit));
                            if (read2 == -1) {
                                // At end of stream a segment that is still empty is unlinked and
                                // recycled, so the buffer does not keep an empty segment.
                                if (writableSegment.pos == writableSegment.limit) {
                                    buffer.head = writableSegment.pop();
                                    SegmentPool.recycle(writableSegment);
                                }
                                return -1;
                            }
                            // On success the segment's limit and the buffer size both grow by the
                            // count that is returned.
                            writableSegment.limit += read2;
                            buffer.size += read2;
                            return read2;
                        } catch (AssertionError e3) {
                            // AssertionErrors flagged by isAndroidAssertion are rethrown as
                            // IOExceptions; any other AssertionError propagates.
                            if (Intrinsics.isAndroidAssertion(e3)) {
                                throw new IOException(e3);
                            }
                            throw e3;
                        }
                    } else {
                        throw new IllegalArgumentException("byteCount < 0: " + j);
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
