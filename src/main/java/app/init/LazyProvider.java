/*
 * A Firebase Provider that defers one of two lookups until get is called. The constructor that was
 * used sets kind, which picks the lookup, and arg, which holds that lookup's input.
 */
package app.init;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.inject.Provider;

public final class LazyProvider implements Provider {
    public final int kind;

    public final Context context;

    public final Object arg;

    public LazyProvider(FirebaseApp firebaseApp, Context context) {
        this.kind = 0;
        this.arg = firebaseApp;
        this.context = context;
    }

    public LazyProvider(Context context, String key) {
        this.kind = 1;
        this.context = context;
        this.arg = key;
    }

    @Override // com.google.firebase.inject.Provider
    public final Object get() {
        // Kind 0 casts arg to FirebaseApp and kind 1 casts it to String, so arg must match the
        // constructor that set kind.
        switch (kind) {
            case 0:
                return FirebaseApp.b((FirebaseApp) arg, context);
            default:
                return DefaultHeartBeatController.c(context, (String) arg);
        }
    }
}
