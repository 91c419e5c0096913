// Stand-in for the LINE SDK's PKCECode (the LINE SDK is not served): the code verifier of a login.
package com.linecorp.linesdk.internal.pkce;

import android.os.Parcel;

public final class PKCECode {
    public final String verifier;

    public PKCECode(Parcel in) {
        verifier = in.readString();
    }
}
