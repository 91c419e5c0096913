// Stand-in for io.realm.Realm (in-memory; Realm's native library does not load on the JVM).
package io.realm;

import android.content.Context;

public class Realm extends w_2 {
    Realm() {
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration();
        }
    }

    public static Realm getDefaultInstance() {
        return (Realm) L();
    }
}
