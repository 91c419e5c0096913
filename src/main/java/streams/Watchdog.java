/*
 * Background thread that repeatedly takes AsyncTimeout.lock and waits for the next expired
 * AsyncTimeout, then calls its timedOut after releasing the lock. When the awaited value is the
 * same object as AsyncTimeout.head, it clears head and the thread ends. Interruptions are
 * swallowed and the loop waits again.
 */
package streams;

import java.util.concurrent.locks.ReentrantLock;

import tls.OkioHelpers;

public final class Watchdog extends Thread {
    public Watchdog(String name) {
        super(name);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                ReentrantLock lock = AsyncTimeout.lock;
                lock.lock();
                AsyncTimeout asyncTimeout = null;
                try {
                    asyncTimeout = OkioHelpers.awaitTimeout();
                    if (asyncTimeout == AsyncTimeout.head) {
                        AsyncTimeout.head = null;
                        return;
                    }
                } finally {
                    lock.unlock();
                }
                if (asyncTimeout != null) {
                    asyncTimeout.timedOut();
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
