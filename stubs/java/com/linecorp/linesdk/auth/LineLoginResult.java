// Stand-in for the LINE SDK's LineLoginResult (the LINE SDK is not served): how a LINE login ended,
// and on success its access token.
package com.linecorp.linesdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

/**
 * Unlike the SDK's class, holds only the response code and access token, with no profile, ID token
 * or error data.
 */
public final class LineLoginResult implements Parcelable {
    private final LineApiResponseCode responseCode;
    private final LineCredential lineCredential;

    public LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential) {
        this.responseCode = responseCode;
        this.lineCredential = lineCredential;
    }

    public LineLoginResult(Parcel in) {
        responseCode = LineApiResponseCode.valueOf(in.readString());
        String token = in.readString();
        lineCredential = token == null ? null : new LineCredential(new LineAccessToken(token));
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(responseCode.name());
        out.writeString(lineCredential == null ? null : lineCredential.getAccessToken().getTokenString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
