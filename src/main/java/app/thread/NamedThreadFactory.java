/*
 * Builds threads that all carry the same name and daemon flag given at construction.
 */
package app.thread;

import java.util.concurrent.ThreadFactory;

import runtime.Checks;

public final class NamedThreadFactory implements ThreadFactory {
    public final boolean daemon;
    public final String name;

    public NamedThreadFactory(String name, boolean daemon) {
        super();
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String threadName = name;
        // A null name is caught on each newThread call, not when the factory is built.
        Checks.checkParameter(threadName, "$name");
        Thread thread1 = new Thread(runnable, threadName);
        thread1.setDaemon(daemon);
        return thread1;
    }
}
