/*
 * Checks that when the stored member's token is not accepted in the LINE button's flow, the login
 * screen logs the member out, finishes, and hands over to the tutorial screen with its logout
 * notice.
 */
package com.galletor.tabioapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.galletor.tabioapp.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.LoginType;

@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest extends SignInTestSupport {
    @Test
    public void aRefusedTokenLogsOutToTheTutorial() throws Exception {
        // A member with a token and lineLinked set to true, so a tap on the LINE button asks for
        // confirmation under the "line" tag.
        setUser("1000000000002", "stale-token", "taro@example.com", true);
        LoginActivity activity = LoginActivityTest.open(LoginType.LOGIN_WITH_LINE);
        activity.binding.lineButton.performClick();
        press(activity, "line", AlertDialog.BUTTON_POSITIVE);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still finds it once the wait ends.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // false is only the default for a missing extra, so this passes only when the screen put
        // the flag in as true.
        assertTrue(tutorial.getBooleanExtra("INTENT_SHOW_LOGOUT", false));
        assertFalse(user().isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
