// Stand-in for Firebase Messaging's FcmBroadcastProcessor (not served): the results of its message tasks;
// a message that was handled gives its result code, one that failed gives -1.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public final class FcmBroadcastProcessor {
    public static Object c(Task task) {
        return task.isSuccessful() ? task.getResult() : Integer.valueOf(-1);
    }

    public static Object d(Task task) {
        return task.isSuccessful() ? task.getResult() : Integer.valueOf(-1);
    }
}
