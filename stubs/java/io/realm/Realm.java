// Stand-in for io.realm.Realm (in-memory; Realm's native library does not load on the JVM).
package io.realm;

import android.content.Context;

import java.io.File;

public class Realm extends w_2 {
    Realm() {
    }

    private static File directory;

    /** The store belongs to the app's files folder, as Realm's file does: a new folder starts empty. */
    public static synchronized void init(Context context) {
        File dir = context.getFilesDir();
        if (!dir.equals(directory)) {
            synchronized (rows) {
                rows.clear();
            }
            directory = dir;
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration();
        }
    }

    public static Realm getDefaultInstance() {
        // New each call; Realm caches one per thread.
        return (Realm) L();
    }
}
