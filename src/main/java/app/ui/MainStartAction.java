/*
 * An RxJava Action whose run only reads MainActivity.$stable into a local and returns.
 */
package app.ui;

import com.galletor.tabioapp.MainActivity;

import io.reactivex.rxjava3.functions.Action;

public final class MainStartAction implements Action {
    @Override // io.reactivex.rxjava3.functions.Action
    public final void run() {
        int stable = MainActivity.$stable;
    }
}
