/*
 * Tests object pooling and thread creation. A FactoryPool made by ResourceFactory.create(1,
 * Pooled::new) sets the released flag on an object's handle when the object is released, and hands
 * that same object out again. NamedThreadFactory names its threads with a running number from 0
 * under a fixed prefix, and a task that throws must not stop a later thread from running.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.FactoryPool;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.concurrent.NamedThreadFactory;
import threading.PriorityThreadFactory;

@RunWith(RobolectricTestRunner.class)
public class PoolsAndThreadsTest {

    /**
     * Every acquire returns the same handle, so the test can read the released flag the pool sets
     * on it.
     */
    static final class Pooled implements ReleasableProvider {
        final ReleasableHandle handle = new ReleasableHandle();

        @Override
        public ReleasableHandle acquire() {
            return handle;
        }
    }

    @Test
    public void releasedObjectIsHandedOutAgain() {
        FactoryPool<Pooled> pool = ResourceFactory.create(1, Pooled::new);
        Pooled first = pool.acquire();
        assertFalse(first.handle.released);
        assertTrue(pool.release(first));
        assertTrue(first.handle.released);
        // The released object is the one handed out next, and calling ensureNotReleased on it must
        // not throw.
        assertSame(first, pool.acquire());
        first.handle.ensureNotReleased();
        // Once the released object has been taken back out, the next acquire returns a different
        // instance.
        assertNotSame(first, pool.acquire());
    }

    @Test
    public void threadsAreNamedInOrderAndSurviveAFailingTask() throws Exception {
        NamedThreadFactory factory = new NamedThreadFactory(new PriorityThreadFactory(), "source", false);
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean ran = new AtomicBoolean();
        Thread failing = factory.newThread(() -> {
            throw new IllegalStateException("boom");
        });
        Thread second = factory.newThread(() -> {
            ran.set(true);
            done.countDown();
        });
        assertEquals("glide-source-thread-0", failing.getName());
        assertEquals("glide-source-thread-1", second.getName());
        // join waits at most 5 seconds; the first thread's exception must not keep the second
        // thread from running its task.
        failing.start();
        failing.join(5000);
        second.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(ran.get());
    }
}
