package androidx.appcompat.widget;

import android.os.StrictMode;
import android.util.Log;

import app.concurrent.NamedThreadFactory;

/**
 * glide's runnable from GlideExecutor.DefaultThreadFactory (kind 5): bans network use on the thread
 * when the factory asks for it, then runs the task and logs what it throws instead of ending the thread.
 */
public final class j_2 implements Runnable {
    public final int kind;
    public final NamedThreadFactory factory;
    public final Runnable runnable;

    public j_2(int kind, NamedThreadFactory factory, Runnable runnable) {
        this.kind = kind;
        this.factory = factory;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // With daemon set, any network access on this thread ends the process (penaltyDeath).
        if (factory.daemon) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
        }
        try {
            runnable.run();
        } catch (Throwable t) {
            Log.e("GlideExecutor", "Request threw uncaught throwable", t);
        }
    }
}
