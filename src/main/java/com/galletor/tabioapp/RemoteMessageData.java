package com.galletor.tabioapp;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.RemoteMessageDataCreator;

/** A push message's two strings, kept as a Parcelable; app.ui.RemoteMessageDataCreator reads them back in order. */
public final class RemoteMessageData implements Parcelable {
    public static final Parcelable.Creator CREATOR = new RemoteMessageDataCreator();
    public final String first;
    public final String second;

    public RemoteMessageData(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match RemoteMessageDataCreator's reads: first, then second.
        dest.writeString(first);
        dest.writeString(second);
    }
}
