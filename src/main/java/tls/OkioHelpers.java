package tls;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import streams.AsyncTimeout;

/** okio helpers that streams/* calls here: ByteString.encodeUtf8 and the watchdog's AsyncTimeout.awaitTimeout. */
public final class OkioHelpers {
    /**
     * One minute with no queued timeout ends the watchdog.
     */
    static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);

    /** okio's ByteString, with only the bytes that callers read. */
    public static final class ByteString {
        public final byte[] data;

        ByteString(byte[] data) {
            this.data = data;
        }
    }

    public static ByteString encodeUtf8(String text) {
        return new ByteString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Called by the watchdog holding AsyncTimeout.lock: removes and returns the first timeout once its
     * time has come; returns null after waiting, or AsyncTimeout.head when the queue stayed empty for
     * the idle time, so the watchdog ends.
     */
    public static AsyncTimeout awaitTimeout() throws InterruptedException {
        AsyncTimeout node = AsyncTimeout.head.next;
        if (node == null) {
            long start = System.nanoTime();
            AsyncTimeout.condition.await(IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            // Both checks are needed: await can return early on a signal or spuriously, so the
            // queue must still be empty and the full idle time must have passed.
            return AsyncTimeout.head.next == null
                    && System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS)
                    ? AsyncTimeout.head : null;
        }
        long waitNanos = node.timeoutAt - System.nanoTime();
        if (waitNanos > 0) {
            AsyncTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS);
            // Returns null so the watchdog loops and looks at the queue again, since enter() may
            // have put an earlier timeout first.
            return null;
        }
        // Unlinks the node but leaves its inQueue true, so exit() finds it missing and reports a
        // timeout.
        AsyncTimeout.head.next = node.next;
        node.next = null;
        return node;
    }
}
