// Stand-in for the LINE SDK's LineAuthenticationConfig (the LINE SDK is not served): the channel and
// endpoints of a LINE login, built from app/line/auth/AlmeRioConfig.
package com.linecorp.linesdk.auth;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.line.auth.AlmeRioConfig;

/**
 * Unlike the SDK's class, has no flag for turning off sign-in through the LINE app, and its
 * Builder takes only the channel id.
 */
public final class LineAuthenticationConfig implements Parcelable {
    public final String channelId;
    public final Uri openIdDiscoveryUri;
    public final Uri apiServerUri;
    public final Uri webLoginUri;

    public LineAuthenticationConfig(AlmeRioConfig builder) {
        channelId = builder.channelId;
        openIdDiscoveryUri = builder.openIdDiscoveryUri;
        apiServerUri = builder.apiServerUri;
        webLoginUri = builder.webLoginUri;
    }

    public LineAuthenticationConfig(Parcel in) {
        channelId = in.readString();
        openIdDiscoveryUri = Uri.parse(in.readString());
        apiServerUri = Uri.parse(in.readString());
        webLoginUri = Uri.parse(in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(channelId);
        out.writeString(openIdDiscoveryUri.toString());
        out.writeString(apiServerUri.toString());
        out.writeString(webLoginUri.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder {
        private final String channelId;

        public Builder(String channelId) {
            this.channelId = channelId;
        }

        public LineAuthenticationConfig build() {
            return new LineAuthenticationConfig(new AlmeRioConfig(null, channelId));
        }
    }
}
