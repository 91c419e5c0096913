package app.crashlytics;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;

/**
 * A {@link Continuation} that forwards the finished task to the completion source;
 * {@code kind} selects which forwarding variant is used.
 */
public final class TaskContinuation implements Continuation {
    public final int kind;
    public final TaskCompletionSource completionSource;

    public TaskContinuation(int kind, TaskCompletionSource completionSource) {
        this.kind = kind;
        this.completionSource = completionSource;
    }

    @Override
    public final Object then(Task task) {
        // Kind 0 and 1 pick Utils.a and Utils.d; any other value, including negatives, falls
        // through to Utils.b.
        switch (kind) {
            case 0:
                return Utils.a(completionSource, task);
            case 1:
                return Utils.d(completionSource, task);
            default:
                return Utils.b(completionSource, task);
        }
    }
}
