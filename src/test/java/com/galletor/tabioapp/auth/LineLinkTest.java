/*
 * Drives the LINE sign-in and link flows of the login screen against the ShopApiServer the base
 * class starts. signInWithLine plays the LINE authentication activity that the login screen
 * started and feeds its result back. Each test then waits for the dialog the screen shows under
 * the "login" or "error" tag. Linking starts from a member already stored, while a plain LINE
 * login starts with nobody stored.
 */
package com.galletor.tabioapp.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.auth.LoginType;

@RunWith(RobolectricTestRunner.class)
public class LineLinkTest extends SignInTestSupport {
    /** Signs in on the stand-in LINE screen that activity started, and hands its result back. */
    static void signInWithLine(LoginActivity activity, String account) {
        // Consumes the intent the login screen started; the same intent is the request key for
        // receiveResult below.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // setup() takes the activity through its start-up, so its views exist before the account
        // is typed.
        LineAuthenticationActivity line = Robolectric.buildActivity(LineAuthenticationActivity.class, request).setup().get();
        line.accountField.setText(account);
        ((android.widget.LinearLayout) line.accountField.getParent()).getChildAt(1).performClick();
        ShadowActivity shadow = shadowOf(line);
        // The login screen's answer to this result comes back asynchronously, which is why every
        // caller awaits a dialog afterwards.
        shadowOf(activity).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void loginWithLine() throws Exception {
        setUser(null, null, null, null);
        LoginActivity activity = LoginActivityTest.open(LoginType.LOGIN);
        activity.binding.lineButton.performClick();
        signInWithLine(activity, "line-taro");
        await(() -> dialog(activity, "login") != null);
        assertEquals("ログインしました", dialog(activity, "login").alertTitle);
        // setUser above left the member id empty, so this id can only have been stored by the LINE
        // sign-in.
        assertEquals("1000000000002", user().galletorId);
    }

    @Test
    public void linkAndUnlinkAfterTheConfirmDialog() throws Exception {
        setUser("1000000000001", "token-hanako", "hanako@example.com", false);
        // Gives the server's record of this member a token_expires value before the link request
        // is made.
        server.user("1000000000001").put("token_expires", 4102444800L);
        LoginActivity activity = LoginActivityTest.open(LoginType.LOGIN_WITH_LINE);
        assertEquals("LINEを連携する", activity.binding.lineButton.getText().toString());
        activity.binding.lineButton.performClick();
        assertEquals("LINEを連携しますか？", dialog(activity, "line").alertTitle);
        press(activity, "line", AlertDialog.BUTTON_POSITIVE);
        signInWithLine(activity, "line-hanako");
        await(() -> dialog(activity, "login") != null);
        assertEquals("連携しました", dialog(activity, "login").alertTitle);
        // lineLinked is a Boolean, so it is compared boxed against true; a null fails as well.
        assertEquals(true, user().lineLinked);
        assertEquals("LINE連携を解除する", activity.binding.lineButton.getText().toString());
        // Closes the link answer so that the next tap on the same button starts the unlink flow.
        press(activity, "login", AlertDialog.BUTTON_POSITIVE);

        activity.binding.lineButton.performClick();
        assertEquals("LINE連携の解除", dialog(activity, "line").alertTitle);
        press(activity, "line", AlertDialog.BUTTON_POSITIVE);
        // Checking the title as well makes sure the dialog found under "login" is the unlink
        // answer and not the earlier link answer kept under the same tag.
        await(() -> dialog(activity, "login") != null && "連携を解除しました".equals(dialog(activity, "login").alertTitle));
        assertEquals(false, user().lineLinked);
    }

    @Test
    public void aLinkAnswerThatCannotBeStoredShowsTheError() throws Exception {
        setUser("1000000000001", "token-hanako", "hanako@example.com", false);
        // With point set to JSON null in the member's record, the link answer must end in the
        // error dialog instead of a stored link.
        server.user("1000000000001").put("token_expires", 4102444800L).put("point", JSONObject.NULL);
        LoginActivity activity = LoginActivityTest.open(LoginType.LOGIN_WITH_LINE);
        activity.binding.lineButton.performClick();
        press(activity, "line", AlertDialog.BUTTON_POSITIVE);
        signInWithLine(activity, "line-hanako");
        await(() -> dialog(activity, "error") != null);
        assertEquals("通信エラーが発生しました。通信環境をご確認ください。", dialog(activity, "error").alertTitle);
    }
}
