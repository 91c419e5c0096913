// Stand-in for the LINE SDK's LineLoginApi (the LINE SDK is not served): starts the stand-in LINE
// sign-in screen and reads what it hands back.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, LineAuthenticationConfig config, LineAuthenticationParams params) {
        Intent intent = new Intent(context, LineAuthenticationActivity.class);
        intent.putExtra("authentication_config", config);
        intent.putExtra("authentication_params", params);
        return intent;
    }

    /** A missing result (the screen closed without one) counts as an error. */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        LineLoginResult result = data == null ? null : data.getParcelableExtra(LineAuthenticationActivity.RESULT);
        return result != null ? result : new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
    }
}
