// Stand-in for Firebase's DefaultHeartBeatController (Firebase is not served): counts heartbeats and
// reports the count; its storage is a preferences file per key.
package com.google.firebase.heartbeatinfo;

import android.content.Context;

public class DefaultHeartBeatController {
    public int heartBeats;

    public static Object a(DefaultHeartBeatController controller) {
        controller.heartBeats++;
        return null;
    }

    public static Object b(DefaultHeartBeatController controller) {
        return String.valueOf(controller.heartBeats);
    }

    public static Object c(Context context, String key) {
        return context.getSharedPreferences("heartbeat_" + key, Context.MODE_PRIVATE);
    }
}
