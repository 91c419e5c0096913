package streams;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * okio's AsyncTimeout: enter() queues this timeout, sorted by when it fires; a watchdog thread
 * (Watchdog) calls timedOut() on each one whose time comes before exit() takes it out.
 */
public class AsyncTimeout extends Timeout {
    /**
     * One lock and condition for every timeout and the watchdog; they guard head, next, inQueue
     * and timeoutAt.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    /** Sentinel of the queue while a watchdog runs, else null. */
    public static AsyncTimeout head;

    public boolean inQueue;
    public AsyncTimeout next;
    /** System.nanoTime() at which this timeout fires. */
    public long timeoutAt;

    public final void enter() {
        long timeoutNanos = this.timeoutNanos;
        boolean hasDeadline = this.hasDeadline;
        // With neither a timeout nor a deadline nothing can fire, so nothing is queued; inQueue
        // stays false and exit() returns false.
        if (timeoutNanos == 0 && !hasDeadline) {
            return;
        }
        lock.lock();
        try {
            // Entering twice before exit() would link this node into the queue twice.
            if (inQueue) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            inQueue = true;
            // The first enter(), or the first after the watchdog ended and cleared head, makes a
            // new sentinel and watchdog. The watchdog is a daemon, so it never keeps the JVM
            // alive.
            if (head == null) {
                head = new AsyncTimeout();
                Watchdog watchdog = new Watchdog("Okio Watchdog");
                watchdog.setDaemon(true);
                watchdog.start();
            }
            long now = System.nanoTime();
            if (timeoutNanos != 0 && hasDeadline) {
                // Fires at the earlier of the two: a 5 s timeout with a deadline 2 s away gives
                // now + 2 s.
                timeoutAt = now + Math.min(timeoutNanos, deadlineNanoTime - now);
            } else if (timeoutNanos != 0) {
                timeoutAt = now + timeoutNanos;
            } else {
                timeoutAt = deadlineNanoTime;
            }
            AsyncTimeout prev = head;
            // Compares by difference so that a nanoTime wrap keeps the order. Equal times go after
            // those already queued.
            while (prev.next != null && timeoutAt - prev.next.timeoutAt >= 0) {
                prev = prev.next;
            }
            next = prev.next;
            prev.next = this;
            if (prev == head) {
                // This timeout is now the first to fire: wake the watchdog to wait for it.
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /** Returns true if the timeout fired (the watchdog took it out of the queue). */
    public final boolean exit() {
        lock.lock();
        try {
            if (!inQueue) {
                return false;
            }
            inQueue = false;
            // Still linked means the watchdog never took it, so it did not time out.
            for (AsyncTimeout prev = head; prev != null; prev = prev.next) {
                if (prev.next == this) {
                    prev.next = next;
                    next = null;
                    return false;
                }
            }
            // Queued but no longer linked: the watchdog removed it, so it timed out.
            return true;
        } finally {
            lock.unlock();
        }
    }

    /** Called by the watchdog when the time is up, while the operation may still be running. */
    protected void timedOut() {
    }

    public IOException newTimeoutException(IOException cause) {
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }
}
