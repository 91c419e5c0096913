/*
 * Rebuilds RemoteMessageData from a Parcel by reading two strings in order, so they must have been
 * written in that same order. newArray returns a typed array of nulls.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.galletor.tabioapp.RemoteMessageData;

public final class RemoteMessageDataCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        return new RemoteMessageData(parcel.readString(), parcel.readString());
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new RemoteMessageData[size];
    }
}
