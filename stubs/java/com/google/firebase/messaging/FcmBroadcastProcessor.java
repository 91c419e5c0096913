// Stand-in for Firebase Messaging's broadcast processor (Firebase is not served): the result code of a
// message task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public final class FcmBroadcastProcessor {

    /** -1 (Activity.RESULT_OK) when the task succeeded, else 500. */
    public static Object c(Task task) {
        return task.isSuccessful() ? -1 : 500;
    }

    /** 403 when the service could not be started, else the task's own code. */
    public static Object d(Task task) {
        return task.getException() instanceof IllegalStateException ? 403 : c(task);
    }
}
