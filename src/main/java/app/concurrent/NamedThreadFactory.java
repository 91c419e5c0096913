/*
 * Creates threads through a wrapped ThreadFactory. Each task is first wrapped in a j_2 object that
 * is given this factory and the task. The thread is then named from the pool name and a counter
 * kept per factory.
 */
package app.concurrent;

import androidx.appcompat.widget.j_2;

import threading.PriorityThreadFactory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCount;
    public final ThreadFactory delegate;
    public final boolean daemon;
    public final ThreadDefaults defaults;
    public final String poolName;

    public NamedThreadFactory(PriorityThreadFactory threadFactory, String poolName, boolean daemon) {
        this.threadCount = new AtomicInteger();
        this.delegate = threadFactory;
        this.poolName = poolName;
        this.defaults = ThreadDefaults.defaultInstance;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // The delegate receives the wrapper, so the thread runs j_2 rather than the raw task.
        Runnable wrapped = new j_2(5, this, runnable);
        Thread thread = delegate.newThread(wrapped);
        // getAndIncrement gives the first thread 0, so pool "disk" yields glide-disk-thread-0,
        // then glide-disk-thread-1.
        thread.setName("glide-" + poolName + "-thread-" + threadCount.getAndIncrement());
        return thread;
    }
}
