/*
 * Passes FirebaseApp background-state changes on: each listener holds one FirebaseApp and hands
 * it, with every new background flag, to FirebaseApp.a.
 */
package app.init;

import com.google.firebase.FirebaseApp;

public final class FirebaseBackgroundListener implements FirebaseApp.BackgroundStateChangeListener {
    public final FirebaseApp app;

    public FirebaseBackgroundListener(FirebaseApp app) {
        this.app = app;
    }

    @Override // com.google.firebase.FirebaseApp.BackgroundStateChangeListener
    public final void onBackgroundStateChanged(boolean background) {
        FirebaseApp.a(this.app, background);
    }
}
