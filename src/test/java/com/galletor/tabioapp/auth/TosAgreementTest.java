/*
 * Checks the terms screen's agree button: with the server up it registers a new member, stores it
 * and opens the main screen; with the server stopped it shows the error dialog and enables the
 * button again. A third test runs ResponseHandler on its own thread with an answer whose point is
 * null, then checks that a later write to the stored user is not left blocked.
 */
package com.galletor.tabioapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galletor.tabioapp.MainActivity;
import com.galletor.tabioapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.Event;
import app.auth.ResponseHandler;

@RunWith(RobolectricTestRunner.class)
public class TosAgreementTest extends SignInTestSupport {
    @Test
    public void agreeingRegistersTheMemberAndOpensTheMainScreen() throws Exception {
        setUser(null, null, null, null);
        TosAgreementActivity activity = Robolectric.setupActivity(TosAgreementActivity.class);
        activity.findViewById(R.id.agree_button).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(user().isLoggedIn());
        // The new member's id must also exist in the server's records.
        assertNotNull(server.user(user().galletorId));
        assertEquals(user().galletorId, user().galletorIdBcd);
    }

    @Test
    public void aFailedRegistrationLetsTheUserTryAgain() throws Exception {
        setUser(null, null, null, null);
        // With the server stopped before the screen opens, the registration request fails.
        server.stop();
        TosAgreementActivity activity = Robolectric.setupActivity(TosAgreementActivity.class);
        View agree = activity.findViewById(R.id.agree_button);
        agree.performClick();
        // The button is disabled at once on the tap, before the request's answer comes back.
        assertFalse(agree.isEnabled());
        await(agree::isEnabled);

        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals("通信エラーが発生しました。通信環境をご確認ください。", dialog(activity, "error").alertTitle);
        assertFalse(user().isLoggedIn());
        // Starts the server again so that stopServer in @After stops a running server.
        server.start();
    }

    @Test
    public void anAnswerThatCannotBeStoredLeavesNoWriteOpen() throws Exception {
        // The registration's answer is stored off the main thread; its point is null here.
        Thread registration = new Thread(() -> {
            try {
                // Processing this answer is expected to throw, hence the empty catch.
                new ResponseHandler(SignInTestSupport::user, 2).process(new Event(new JSONObject().put("point", JSONObject.NULL)));
            } catch (Exception expected) {
            }
        });
        registration.start();
        registration.join();
        Thread write = new Thread(() -> setUser(null, null, null, null));
        // As a daemon the thread cannot keep the JVM alive should setUser stay blocked.
        write.setDaemon(true);
        write.start();
        // join gives up after 2000 ms; if the thread is still alive then, setUser did not finish.
        write.join(2000);
        assertFalse(write.isAlive());
    }
}
