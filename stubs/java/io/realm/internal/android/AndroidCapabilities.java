// Stand-in for Realm's AndroidCapabilities: the looper of the Realm's thread.
package io.realm.internal.android;

import android.os.Looper;

public class AndroidCapabilities {
    public final Looper looper;

    public AndroidCapabilities(Looper looper) {
        this.looper = looper;
    }
}
