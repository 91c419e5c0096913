/*
 * Forwards every ExecutorService operation unchanged to one wrapped executor and returns its
 * result as is. The wrapper keeps no queue or lifecycle state of its own, so shutdown, termination
 * and task results all come from the delegate. The constructor only accepts a ThreadPoolExecutor,
 * but afterwards only the ExecutorService interface is used.
 */
package app.concurrent;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DelegatingExecutorService implements ExecutorService {
    /**
     * Ten seconds converted to milliseconds, giving 10000.
     */
    public static final long keepAliveMillis = TimeUnit.SECONDS.toMillis(10);
    public static volatile int instanceCount;
    /**
     * All state lives in this executor; isShutdown and isTerminated report exactly what it
     * reports.
     */
    public final ExecutorService delegate;

    /**
     * Requires a ThreadPoolExecutor even though the field only needs ExecutorService methods.
     */
    public DelegatingExecutorService(ThreadPoolExecutor executorService) {
        this.delegate = executorService;
    }

    @Override
    public final boolean awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return delegate.awaitTermination(timeout, timeUnit);
    }

    @Override
    public final void execute(Runnable runnable) {
        delegate.execute(runnable);
    }

    @Override
    public final List invokeAll(Collection collection, long timeout, TimeUnit timeUnit) throws InterruptedException {
        return delegate.invokeAll(collection, timeout, timeUnit);
    }

    @Override
    public final boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public final void shutdown() {
        delegate.shutdown();
    }

    @Override
    public final Future submit(Callable callable) {
        return delegate.submit(callable);
    }

    @Override
    public final List invokeAll(Collection collection) throws InterruptedException {
        return delegate.invokeAll(collection);
    }

    @Override
    public final Object invokeAny(Collection collection) throws InterruptedException, ExecutionException {
        return delegate.invokeAny(collection);
    }

    @Override
    public final Object invokeAny(Collection collection, long timeout, TimeUnit timeUnit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return delegate.invokeAny(collection, timeout, timeUnit);
    }

    @Override
    public final List shutdownNow() {
        // Returns the tasks the delegate reports as never started.
        return delegate.shutdownNow();
    }

    @Override
    public final Future submit(Runnable runnable) {
        return delegate.submit(runnable);
    }

    @Override
    public final Future submit(Runnable runnable, Object obj) {
        return delegate.submit(runnable, obj);
    }

    @Override
    public final String toString() {
        // Logs and debuggers see the delegate's description rather than this wrapper's.
        return delegate.toString();
    }
}
