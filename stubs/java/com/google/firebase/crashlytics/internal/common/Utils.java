// Stand-in for Crashlytics' task helpers (Firebase is not served): each passes a finished task's
// result or failure on to the completion source, unless it is already set.
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class Utils {
    public static Object a(TaskCompletionSource source, Task task) {
        return forward(source, task);
    }

    public static Object b(TaskCompletionSource source, Task task) {
        return forward(source, task);
    }

    public static Object d(TaskCompletionSource source, Task task) {
        return forward(source, task);
    }

    @SuppressWarnings("unchecked")
    static Object forward(TaskCompletionSource source, Task task) {
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            source.trySetException(task.getException());
        }
        return null;
    }
}
