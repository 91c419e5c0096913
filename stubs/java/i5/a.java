// Stand-in for Realm's AndroidCapabilities (obfuscated as i5.a): a = the looper of the Realm's thread.
package i5;

import android.os.Looper;

public class a {
    public final Looper a;

    public a(Looper looper) {
        this.a = looper;
    }
}
