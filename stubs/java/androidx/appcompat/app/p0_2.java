// Stand-in for the LINE SDK's setup task (obfuscated as p0_2; the LINE SDK is not served), started
// once by app/auth/LoginClickListener: the stand-in login keeps nothing on the device to prepare.
package androidx.appcompat.app;

import android.content.Context;

public final class p0_2 implements Runnable {
    public final Context context;
    public final int kind;

    public p0_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
