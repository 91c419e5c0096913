// Stand-in for the LINE SDK's LoginButton (the LINE SDK is not served): a button whose click also
// reaches the listener the app gives it.
package com.linecorp.linesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
    }

    /** The click of button: hands it on to the app's listener. */
    public static void e(LoginButton button, View.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
