/*
 * A thread that sets its own Android thread priority to 9 before running its task.
 */
package app.concurrent;

import android.os.Process;

public final class PriorityThread extends Thread {
    public PriorityThread(Runnable runnable) {
        super(runnable);
    }

    @Override
    public final void run() {
        // Set inside run so it applies to the new thread, not the one that built it.
        Process.setThreadPriority(9);
        super.run();
    }
}
