package threading;

import java.util.concurrent.ThreadFactory;

import app.concurrent.PriorityThread;

/** glide's DefaultPriorityThreadFactory: threads that run at background priority. */
public final class PriorityThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        // Each call makes a new thread; nothing is pooled here.
        return new PriorityThread(runnable);
    }
}
