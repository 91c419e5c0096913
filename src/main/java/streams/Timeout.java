package streams;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * okio's Timeout under the name streams/* uses: an optional timeout per operation (timeoutNanos, 0 for
 * none) and an optional deadline (System.nanoTime() based).
 */
public class Timeout {
    /**
     * 0 means none; enter() queues nothing when this is 0 and hasDeadline is false.
     */
    public long timeoutNanos;
    public boolean hasDeadline;
    public long deadlineNanoTime;

    /** The timeout that never fires. */
    public static final Timeout NONE = new Timeout();

    /** Clears the deadline. */
    public Timeout clearDeadline() {
        hasDeadline = false;
        return this;
    }

    /** Clears the timeout. */
    public Timeout clearTimeout() {
        timeoutNanos = 0;
        return this;
    }

    /** Throws when the thread was interrupted or the deadline has passed. */
    public void throwIfReached() throws IOException {
        // Reads the interrupt flag without clearing it.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("interrupted");
        }
        // Compares by difference so that a nanoTime wrap is handled; a deadline equal to now
        // counts as reached.
        if (hasDeadline && deadlineNanoTime - System.nanoTime() <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
