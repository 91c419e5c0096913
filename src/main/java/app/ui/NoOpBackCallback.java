/*
 * A back-press callback that, while enabled, takes each back press and does nothing, so back has
 * no effect.
 */
package app.ui;

import androidx.activity.OnBackPressedCallback;

public final class NoOpBackCallback extends OnBackPressedCallback {
    public NoOpBackCallback(boolean enabled) {
        super(enabled);
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
    }
}
