package streams;

import java.io.IOException;
import java.io.OutputStream;

import t5.Intrinsics;

/**
 * two sinks chosen by kind: 0 wraps a Sink under an AsyncTimeout watchdog, 1 writes to an
 * OutputStream and checks a Timeout
 */
public final class TimeoutSink implements Sink {
    /**
     * 0 or 1, fixed by the constructor; first and second hold different types for each kind, and
     * every method casts them by it
     */
    public final int kind;
    public final Object first;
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
            Object obj;
            switch (this.kind) {
                case 0: {
                    obj = this.first;
                    Sink sink = (Sink) this.second;
                    AsyncTimeout asyncTimeout = (AsyncTimeout) obj;
                    // enter starts the watchdog, and exit has to follow on every path; exit
                    // returning true means the deadline passed
                    asyncTimeout.enter();
                    try {
                        try {
                            // keeps the IOException handler below valid for the compiler
                            if (false) {
                                throw (IOException) null;
                            }
                            sink.close();
                        } catch (IOException e) {
                            IOException e2 = e;
                            // an I/O error that happens after the deadline is reported as a
                            // timeout and keeps the original error as its cause argument
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e2) : e2;
                        }
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    // a close that succeeds after the deadline is still reported as a timeout
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException((IOException) null);
                    }
                    return;
                }
                default:
                    ((OutputStream) this.first).close();
                    return;
            }
        } catch (Throwable thrown) {
            // lets checked IOExceptions leave a method that declares none
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void flush() {
        try {
            Object obj;
            switch (this.kind) {
                case 0: {
                    obj = this.first;
                    Sink sink = (Sink) this.second;
                    AsyncTimeout asyncTimeout = (AsyncTimeout) obj;
                    asyncTimeout.enter();
                    try {
                        try {
                            sink.flush();
                        } catch (IOException e) {
                            IOException e2 = e;
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e2) : e2;
                        }
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException((IOException) null);
                    }
                    return;
                }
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
        switch (this.kind) {
            case 0:
                // kind 0 reports its watchdog, kind 1 reports the Timeout it was given
                return (AsyncTimeout) this.first;
            default:
                return (Timeout) this.second;
        }
    }

    @Override
    public final String toString() {
        Object obj;
        switch (this.kind) {
            case 0:
                StringBuilder sb = new StringBuilder("AsyncTimeout.sink(");
                obj = this.second;
                sb.append((Sink) obj);
                sb.append(")");
                return sb.toString();
            default:
                return "sink(" + ((OutputStream) this.first) + ")";
        }
    }

    @Override
    public final void write(Buffer buffer, long j) {
        try {
            Object obj;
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
                        // example: with full 8192-byte segments and j = 100000, the first chunk is
                        // 65536 bytes and the second is 34464
                        long j2 = 0;
                        // writes at most 64 KiB per timed call
                        while (true) {
                            if (j2 >= 65536) {
                                break;
                            }
                            j2 += (long) (segment.limit - segment.pos);
                            if (j2 >= j) {
                                j2 = j;
                                break;
                            }
                            Segment segment2 = segment.next;
                            Intrinsics.checkNotNull(segment2);
                            segment = segment2;
                        }
                        obj = this.first;
                        Sink sink = (Sink) this.second;
                        ((AsyncTimeout) obj).enter();
                        try {
                            try {
                                // keeps the IOException handler below valid for the compiler
                                if (false) {
                                    throw (IOException) null;
                                }
                                sink.write(buffer, j2);
                            } catch (IOException e) {
                                IOException e2 = e;
                                throw ((AsyncTimeout) obj).exit() ? ((AsyncTimeout) obj).newTimeoutException(e2) : e2;
                            }
                        } catch (Throwable th) {
                            ((AsyncTimeout) obj).exit();
                            throw th;
                        }
                        if (((AsyncTimeout) obj).exit()) {
                            throw ((AsyncTimeout) obj).newTimeoutException((IOException) null);
                        }
                        j -= j2;
                    }
                default:
                    Intrinsics.checkNotNullParameter(buffer, "source");
                    com.bumptech.glide.SharedFunctions.checkOffsetAndCount(buffer.size, 0, j);
                    while (j > 0) {
                        ((Timeout) this.second).throwIfReached();
                        Segment segment3 = buffer.head;
                        Intrinsics.checkNotNull(segment3);
                        // writes only the readable part of the head segment; for example pos 100,
                        // limit 8192 and j 10000 write 8092 bytes
                        int min = (int) Math.min(j, (long) (segment3.limit - segment3.pos));
                        ((OutputStream) this.first).write(segment3.data, segment3.pos, min);
                        int i = segment3.pos + min;
                        segment3.pos = i;
                        long j3 = (long) min;
                        j -= j3;
                        buffer.size -= j3;
                        // a fully drained segment is unlinked and pooled, while a partly written
                        // one stays as head
                        if (i == segment3.limit) {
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
        throw (T) thrown;
    }
}
