package com.galletor.tabioapp.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import api.ApiClient;
import app.model.UserAccount;
import app.ui2.AlertDialogFragment;
import io.realm.w_2;
import shopserver.ShopApiServer;

/**
 * The stand-in shop server for the sign-in screens' tests, the stored user, and waiting for the
 * answers that come back on the main thread.
 */
public abstract class SignInTestSupport {
    protected ShopApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopApiServer(ShopApiServer.findDataDir());
        // A new server for each test; the property is overwritten by the next test, not cleared.
        System.setProperty("shop.api.url", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static UserAccount user() {
        return ApiClient.currentUser(w_2.L());
    }

    /** Makes the stored user the given member (null: nobody signed in yet). */
    protected static void setUser(String galletorId, String token, String email, Boolean lineLinked) {
        w_2.L().J(realm -> {
            UserAccount user = user();
            // Empty rather than null for a member who is not signed in.
            user.galletorId = galletorId == null ? "" : galletorId;
            user.token = token;
            user.email = email;
            user.lineLinked = lineLinked;
        });
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms: the sleep lets background answers arrive, the idle runs what
        // they posted to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    protected static AlertDialogFragment dialog(FragmentActivity activity, String tag) {
        // Idled first, so a dialog fragment whose commit is still pending is found.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE or NEGATIVE) of the dialog shown under tag. */
    protected static void press(FragmentActivity activity, String tag, int which) {
        Dialog dialog = dialog(activity, tag).getDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idled, so work the click posted runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
