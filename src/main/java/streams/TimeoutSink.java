/*
 * Adapts writes in one of two modes chosen by the constructor. Built with an OutputStream and a
 * timeout (kind 1), write copies bytes straight from the buffer's head segments into the stream
 * and checks the timeout before each segment. Built with a timeout and another sink (kind 0), each
 * write, flush and close on the wrapped sink is bracketed by enter and exit on an AsyncTimeout. A
 * call that outlives its deadline then surfaces as a timeout exception. Checked exceptions from
 * either mode leave the methods undeclared.
 */
package streams;

import java.io.IOException;
import java.io.OutputStream;

import t5.Intrinsics;

public final class TimeoutSink implements Sink {
    /**
     * 0 wraps a sink under an async timeout and 1 writes to an OutputStream; every method switches
     * on it to decide how first and second are cast.
     */
    public final int kind;
    /**
     * Kind 0 holds the AsyncTimeout; kind 1 holds the OutputStream.
     */
    public final Object first;
    /**
     * Kind 0 holds the wrapped Sink; kind 1 holds the Timeout returned by timeout().
     */
    public final Object second;

    public TimeoutSink(OutputStream out, SocketTimeout timeout) {
        this.kind = 1;
        this.first = out;
        this.second = timeout;
    }

    public TimeoutSink(SocketTimeout timeout, TimeoutSink sink) {
        this.kind = 0;
        this.first = timeout;
        this.second = sink;
    }

    @Override
    public final void close() {
        try {
            switch (this.kind) {
                case 0: {
                    Sink sink = (Sink) this.second;
                    AsyncTimeout asyncTimeout = (AsyncTimeout) this.first;
                    // enter arms the deadline before the delegate call, and exit afterwards
                    // reports whether the deadline fired while the call ran.
                    asyncTimeout.enter();
                    try {
                        try {
                            // keeps the IOException handler below valid for the compiler
                            if (false) {
                                throw (IOException) null;
                            }
                            sink.close();
                        } catch (IOException e) {
                            // An IOException becomes a timeout exception, with the original as
                            // cause, only when exit reports an expired deadline; otherwise the
                            // original is rethrown unchanged.
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        // Any other failure still calls exit so the timeout is disarmed, then
                        // propagates as is.
                        asyncTimeout.exit();
                        throw th;
                    }
                    // A close that succeeded still fails with a cause-less timeout exception if
                    // the deadline passed while it ran.
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException(null);
                    }
                    return;
                }
                // Plain mode closes the stream directly, without consulting the timeout.
                default:
                    ((OutputStream) this.first).close();
                    return;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies flow analysis.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void flush() {
        try {
            switch (this.kind) {
                case 0: {
                    Sink sink = (Sink) this.second;
                    AsyncTimeout asyncTimeout = (AsyncTimeout) this.first;
                    // Same enter/exit bracket as close, wrapped around the delegate flush.
                    asyncTimeout.enter();
                    try {
                        try {
                            sink.flush();
                        } catch (IOException e) {
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException(null);
                    }
                    return;
                }
                // Plain mode flushes without consulting the timeout.
                default:
                    ((OutputStream) this.first).flush();
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Timeout timeout() {
        // Kind 0 exposes the AsyncTimeout itself; kind 1 returns the Timeout given to the
        // constructor.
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
                StringBuilder sb = new StringBuilder("AsyncTimeout.sink(");
                sb.append(this.second);
                sb.append(")");
                return sb.toString();
            default:
                return "sink(" + this.first + ")";
        }
    }

    @Override
    public final void write(Buffer buffer, long j) {
        try {
            switch (this.kind) {
                case 0:
                    Intrinsics.checkNotNullParameter(buffer, "source");
                    com.bumptech.glide.SharedFunctions.checkOffsetAndCount(buffer.size, 0, j);
                    while (true) {
                        if (j <= 0) {
                            return;
                        }
                        Segment segment = buffer.head;
                        Intrinsics.checkNotNull(segment);
                        // Adds up the readable bytes of whole head segments into j2 until the sum
                        // reaches 65536 or covers j. Example: with 8192-byte segments and j =
                        // 100000, j2 is 65536 after eight segments; the next pass has j = 34464,
                        // reaches 40960 at the fifth segment and is clamped to 34464.
                        long j2 = 0;
                        // writes at most 64 KiB per timed call
                        while (true) {
                            if (j2 >= 65536) {
                                break;
                            }
                            j2 += segment.limit - segment.pos;
                            // Clamping keeps the last chunk from exceeding the byte count the
                            // caller asked for.
                            if (j2 >= j) {
                                j2 = j;
                                break;
                            }
                            Segment segment2 = segment.next;
                            Intrinsics.checkNotNull(segment2);
                            segment = segment2;
                        }
                        Sink sink = (Sink) this.second;
                        AsyncTimeout asyncTimeout = (AsyncTimeout) this.first;
                        // Each chunk gets its own enter/exit, so the deadline applies to one chunk
                        // at a time rather than to the whole write.
                        asyncTimeout.enter();
                        try {
                            try {
                                // keeps the IOException handler below valid for the compiler
                                if (false) {
                                    throw (IOException) null;
                                }
                                sink.write(buffer, j2);
                            } catch (IOException e) {
                                throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                            }
                        } catch (Throwable th) {
                            asyncTimeout.exit();
                            throw th;
                        }
                        if (asyncTimeout.exit()) {
                            throw asyncTimeout.newTimeoutException(null);
                        }
                        // The next pass walks again from buffer.head, which the delegate write has
                        // advanced past the bytes it took.
                        j -= j2;
                    }
                default:
                    Intrinsics.checkNotNullParameter(buffer, "source");
                    com.bumptech.glide.SharedFunctions.checkOffsetAndCount(buffer.size, 0, j);
                    // throwIfReached runs once per pass, so a reached deadline stops the copy
                    // between segments, never in the middle of one.
                    while (j > 0) {
                        ((Timeout) this.second).throwIfReached();
                        Segment segment3 = buffer.head;
                        Intrinsics.checkNotNull(segment3);
                        // Copies no more than the head segment holds. For example, 100 readable
                        // bytes and j = 250 write 100 now, and the remaining 150 come from the
                        // following segments.
                        int min = (int) Math.min(j, segment3.limit - segment3.pos);
                        ((OutputStream) this.first).write(segment3.data, segment3.pos, min);
                        // pos, j and buffer.size shrink together, so the buffer stays consistent
                        // if a later pass throws.
                        segment3.pos += min;
                        j -= min;
                        buffer.size -= min;
                        // A drained segment is unlinked and returned to the pool; a partly drained
                        // one stays as head.
                        if (segment3.pos == segment3.limit) {
                            buffer.head = segment3.pop();
                            SegmentPool.recycle(segment3);
                        }
                    }
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not, is
        // thrown unchanged.
        throw (T) thrown;
    }
}
