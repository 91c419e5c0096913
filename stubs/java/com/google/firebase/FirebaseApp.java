// Stand-in for FirebaseApp (Firebase is not served): keeps whether the app is in the background and
// hands out the preferences that hold its data-collection setting.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public boolean background;

    public interface BackgroundStateChangeListener {
        void onBackgroundStateChanged(boolean background);
    }

    public static void a(FirebaseApp app, boolean background) {
        app.background = background;
    }

    public static Object b(FirebaseApp app, Context context) {
        return context.getSharedPreferences("firebase_data_collection", Context.MODE_PRIVATE);
    }
}
