/*
 * Holds a notification's message, date and detail link as immutable strings and writes them to a
 * Parcel in that order, message first.
 */
package com.galletor.tabioapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

public final class Notification implements Parcelable {
    // 通知情報
    public final String message;
    public final String date;
    public final String detailUrl;

    public Notification(String message,
                        String date,
                        String detailUrl) {
        this.message = message;
        this.date = date;
        this.detailUrl = detailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The strings go in with no flags, so a reader must take them back in the same three-step
        // order.
        out.writeString(message);
        out.writeString(date);
        out.writeString(detailUrl);
    }

    public static final Creator<Notification> CREATOR = new ParcelCreator(13);
}
