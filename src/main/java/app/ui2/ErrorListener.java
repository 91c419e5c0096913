package app.ui2;

import android.view.View;

/**
 * Told when the reload button of a NotFoundView is tapped.
 */
public interface ErrorListener {
    /**
     * Called on every tap; loading again is left to the implementer.
     */
    void onReloadClick(View view);
}
