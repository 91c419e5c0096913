// Stand-in for the LINE SDK's sign-in screen (the LINE SDK is not served): the user enters a LINE
// account and signs in, or cancels; the account's access token goes back in a LineLoginResult.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineAuthenticationActivity extends Activity {
    public static final String RESULT = "login_result";

    public EditText accountField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        accountField = new EditText(this);
        accountField.setHint("LINEアカウント");
        Button login = new Button(this);
        login.setText("ログイン");
        login.setOnClickListener(v -> {
            String account = accountField.getText().toString().trim();
            if (!account.isEmpty()) {
                finishWith(new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(account))));
            }
        });
        Button cancel = new Button(this);
        cancel.setText("キャンセル");
        cancel.setOnClickListener(v -> finish());
        layout.addView(accountField);
        layout.addView(login);
        layout.addView(cancel);
        setContentView(layout);
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT, new LineLoginResult(LineApiResponseCode.CANCEL, null)));
    }

    private void finishWith(LineLoginResult result) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT, result));
        finish();
    }
}
