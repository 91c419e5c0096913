/*
 * Handles clicks on three LoginActivity buttons, chosen by kind. Kind 0 opens the password-reset
 * page in WebActivity. Kind 1 either shows a dialog to link or unlink LINE or starts LINE login
 * through the SDK's authentication activity, depending on loginType. Any other kind opens sign-up:
 * the in-app WebActivity when there is no account or its ID is blank, otherwise an ACTION_VIEW
 * intent. Branches that read binding or loginType go through throwUninitialized when the field is
 * null.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.p0_2;

import app.model.UserAccount;

import api.ApiClient;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.galletor.tabioapp.auth.LoginActivity;
import com.galletor.tabioapp.web.WebActivity;

import databinding.ActivityLoginBinding;

import app.ui2.AlertDialogFragment;

import io.realm.w_2;

import java.util.concurrent.Executors;

import app.line.auth.AlmeRioConfig;

import lineinit.SdkInitState;

import runtime.Checks;

import core.SiteUrls;

import text.StringUtils;

public final class LoginClickListener implements View.OnClickListener {
    /**
     * 0 is password reset, 1 is the LINE button, and any other value is sign-up.
     */
    public final int kind;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LoginActivity loginActivity = this.activity;
        switch (kind) {
            case 0:
                Checks.checkParameter(loginActivity, "this$0");
                Intent intent = new Intent(loginActivity, WebActivity.class);
                ActivityLoginBinding activityLoginBinding = loginActivity.binding;
                if (activityLoginBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // The web screen's title extra is the text of the button that was tapped.
                intent.putExtra("INTENT_WEBVIEW_TITLE", activityLoginBinding.passwordResetButton.getText());
                intent.putExtra("INTENT_WEBVIEW_AS_LOGGED_IN_USER", false);
                // The path is passed relative, whereas the ACTION_VIEW branch below first turns
                // /entry into an absolute URL with SiteUrls.
                intent.putExtra("INTENT_WEBVIEW_URL", "/entry/reset_sendmail.php");
                loginActivity.startActivity(intent);
                return;
            case 1:
                Checks.checkParameter(loginActivity, "this$0");
                LoginType loginType = loginActivity.loginType;
                String message = null;
                if (loginType == null) {
                    Checks.throwUninitialized("type");
                    throw null;
                } else if (loginType == LoginType.LOGIN_WITH_LINE) {
                    w_2 realm = w_2.L();
                    Checks.checkExpression(realm, "getDefaultInstance()");
                    UserAccount user = ApiClient.currentUser(realm);
                    boolean linked = false;
                    if (user != null) {
                        // areEqual against Boolean.TRUE makes a null lineLinked count as not
                        // linked, and so does a missing account.
                        linked = Checks.areEqual(user.lineLinked, Boolean.TRUE);
                    }
                    // close is called as soon as the flag has been read, before any dialog work;
                    // only the local boolean is used afterwards.
                    realm.close();
                    String title = linked ? "LINE連携の解除" : "LINEを連携しますか？";
                    if (linked) {
                        // Only the unlink prompt has a message; the link prompt is shown with a
                        // null message.
                        message = "LINEからアプリの復元ができなくなります。\n解除しますか？";
                    }
                    AlertDialogFragment dialog = ApiClient.createDialog(title, message, linked ? "解除" : "連携", "キャンセル", "line");
                    dialog.show(loginActivity.getSupportFragmentManager(), "line");
                    return;
                } else {
                    LineAuthenticationParams.Builder paramsBuilder = new LineAuthenticationParams.Builder();
                    // Only the PROFILE scope is requested.
                    paramsBuilder.scopes = kotlin.collections.CollectionsKt.listOf(Scope.PROFILE);
                    LineAuthenticationParams lineAuthenticationParams = new LineAuthenticationParams(paramsBuilder);
                    AlmeRioConfig configBuilder = new AlmeRioConfig(loginActivity, "YOUR_LINE_CHANNEL_ID");
                    LineAuthenticationConfig lineAuthenticationConfig = new LineAuthenticationConfig(configBuilder);
                    // The flag is set before the job is queued, so later clicks skip this block
                    // and queue no second background job.
                    if (!SdkInitState.initialized) {
                        SdkInitState.initialized = true;
                        Context applicationContext = loginActivity.getApplicationContext();
                        Executors.newSingleThreadExecutor().execute(new p0_2(applicationContext, 11));
                    }
                    Intent intent2 = new Intent(loginActivity, LineAuthenticationActivity.class);
                    intent2.putExtra("authentication_config", lineAuthenticationConfig);
                    intent2.putExtra("authentication_params", lineAuthenticationParams);
                    // The result comes back under request code 11000, and whatever handles the
                    // LINE result must match that code.
                    loginActivity.startActivityForResult(intent2, 11000);
                    return;
                }
            default:
                Checks.checkParameter(loginActivity, "this$0");
                w_2 realm2 = w_2.L();
                Checks.checkExpression(realm2, "getDefaultInstance()");
                UserAccount user2 = ApiClient.currentUser(realm2);
                // A null account and a blank ID field both take the in-app sign-up path.
                if (user2 == null || StringUtils.isBlank(user2.galletorId)) {
                    // The instance is closed on both paths before an activity is started.
                    realm2.close();
                    Intent intent3 = new Intent(loginActivity, WebActivity.class);
                    intent3.putExtra("INTENT_WEBVIEW_URL", "/entry");
                    ActivityLoginBinding activityLoginBinding2 = loginActivity.binding;
                    if (activityLoginBinding2 == null) {
                        Checks.throwUninitialized("binding");
                        throw null;
                    }
                    intent3.putExtra("INTENT_WEBVIEW_TITLE", activityLoginBinding2.signUpButton.getText());
                    intent3.putExtra("INTENT_WEBVIEW_AS_LOGGED_IN_USER", false);
                    loginActivity.startActivity(intent3);
                    return;
                }
                realm2.close();
                Uri parse = Uri.parse(SiteUrls.toAbsoluteUrl("/entry"));
                loginActivity.startActivity(new Intent(Intent.ACTION_VIEW, parse));
                return;
        }
    }
}
