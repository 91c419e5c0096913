// Stand-in for the LINE SDK's LineAuthenticationParams (the LINE SDK is not served): the scopes a
// LINE login asks for.
package com.linecorp.linesdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's class, keeps only the scope codes; no nonce, bot prompt or UI locale is
 * carried.
 */
public final class LineAuthenticationParams implements Parcelable {
    public final List<String> scopes = new ArrayList<>();

    public LineAuthenticationParams(Builder builder) {
        for (Scope scope : builder.scopes) {
            scopes.add(scope.code);
        }
    }

    public LineAuthenticationParams(Parcel in) {
        in.readStringList(scopes);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(scopes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder {
        public List<Scope> scopes = new ArrayList<>();

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }
}
