/*
 * Opens the login screen through open(), which other test classes reuse, and checks the titles and
 * hints for every LoginType, the form for an already linked member, the email and password login
 * against the ShopApiServer, the error path for an answer with a null point, and the links to the
 * password reset and sign-up pages. Dialogs are looked up by tag: "" for input checks, "login" for
 * the server's answer and "error" for failures.
 */
package com.galletor.tabioapp.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.galletor.tabioapp.MainActivity;
import com.galletor.tabioapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.auth.LoginType;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SignInTestSupport {
    /**
     * Static so ForcedLogoutTest, LineLinkTest and MemberScanningTest open the screen the same
     * way; set the stored user first, since setup() runs create, start and resume at once and the
     * layout depends on that user, as aLinkedMemberKeepsTheButtonToLinkAnotherAccount shows.
     */
    static LoginActivity open(LoginType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // The LoginType enum travels as a Serializable extra.
        intent.putExtra("INTENT_LOGIN_TYPE", type);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void eachLoginTypeHasItsTitleAndHints() {
        setUser(null, null, null, null);
        // Indexed by ordinal, so the order must follow LoginType's declaration; a sixth constant
        // would throw ArrayIndexOutOfBoundsException here.
        String[] titles = {"ログイン", "オンラインストア連携", "株主ご優待・GalletorID/PINコードをお持ちの方へ", "機種変更・再インストールの方へ", "LINE連携"};
        for (LoginType type : LoginType.values()) {
            LoginActivity activity = open(type);
            assertEquals(titles[type.ordinal()], activity.getSupportActionBar().getTitle());
            // Only LOGIN_FOR_SPECIALS asks for an ID and PIN; every other type asks for an email
            // address and password.
            assertEquals(type == LoginType.LOGIN_FOR_SPECIALS ? "Galletor ID" : "メールアドレス", activity.binding.emailField.getHint());
            assertEquals(type == LoginType.LOGIN_FOR_SPECIALS ? "PINコード" : "パスワード", activity.binding.passwordField.getHint());
        }
    }

    @Test
    public void aLinkedMemberKeepsTheButtonToLinkAnotherAccount() {
        setUser("1000000000001", "token", "hanako@example.com", false);
        LoginActivity activity = open(LoginType.LOGIN_FOR_ONLINE_MEMBERS);
        // With a member already stored the form is hidden, but the button stays so another account
        // can be linked.
        assertEquals(android.view.View.GONE, activity.binding.formView.getVisibility());
        assertEquals(true, activity.binding.loginButton.isShown());
        assertEquals("別のアカウントと連携する", activity.binding.loginButton.getText().toString());
    }

    @Test
    public void loginChecksTheInputThenStoresTheMemberAndOpensTheMainScreen() throws Exception {
        setUser(null, null, null, null);
        LoginActivity activity = open(LoginType.LOGIN);
        EditText email = activity.findViewById(R.id.email_field);
        EditText password = activity.findViewById(R.id.password_field);
        activity.binding.loginButton.performClick();
        // The empty form is refused before any request is made, with its dialog under the empty
        // tag "".
        await(() -> dialog(activity, "") != null);
        assertEquals("メールアドレスが未入力です", dialog(activity, "").alertTitle);
        press(activity, "", AlertDialog.BUTTON_NEGATIVE);

        email.setText("hanako@example.com");
        // With 9999 the server answers that there is no account; 1234 below succeeds.
        password.setText("9999");
        activity.binding.loginButton.performClick();
        await(() -> dialog(activity, "login") != null);
        assertEquals("アカウント情報がありません", dialog(activity, "login").alertTitle);
        press(activity, "login", AlertDialog.BUTTON_NEGATIVE);
        // Waits for the button to come back after the failed request, so the next tap is not lost
        // on a disabled button.
        await(() -> activity.binding.loginButton.isEnabled());

        password.setText("1234");
        activity.binding.loginButton.performClick();
        await(() -> dialog(activity, "login") != null);
        assertEquals("ログインしました", dialog(activity, "login").alertTitle);
        assertEquals("1000000000001", user().galletorId);
        press(activity, "login", AlertDialog.BUTTON_POSITIVE);
        // The success dialog's positive button is what opens the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginAnswerThatCannotBeStoredShowsTheError() throws Exception {
        setUser(null, null, null, null);
        // Setting point to JSON null on the member's record makes the login answer one that cannot
        // be stored.
        server.user("1000000000001").put("point", JSONObject.NULL);
        LoginActivity activity = open(LoginType.LOGIN);
        activity.binding.emailField.setText("hanako@example.com");
        activity.binding.passwordField.setText("1234");
        activity.binding.loginButton.performClick();
        await(() -> dialog(activity, "error") != null);
        assertEquals("通信エラーが発生しました。通信環境をご確認ください。", dialog(activity, "error").alertTitle);
        // After the failure the button is enabled again, so the user can retry.
        assertEquals(true, activity.binding.loginButton.isEnabled());
    }

    @Test
    public void passwordResetAndSignUpOpenTheirPages() {
        setUser(null, null, null, null);
        LoginActivity activity = open(LoginType.LOGIN);
        activity.binding.passwordResetButton.performClick();
        // Both buttons open a web view with a relative path in INTENT_WEBVIEW_URL;
        // getNextStartedActivity consumes each intent in turn.
        assertEquals("/entry/reset_sendmail.php", shadowOf(activity).getNextStartedActivity().getStringExtra("INTENT_WEBVIEW_URL"));
        activity.binding.signUpButton.performClick();
        assertEquals("/entry", shadowOf(activity).getNextStartedActivity().getStringExtra("INTENT_WEBVIEW_URL"));
    }
}
