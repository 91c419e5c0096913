/*
 * Pairs a filter label with a selected flag and writes both to a Parcel; FilterGroup writes its
 * entries through this same method.
 */
package com.galletor.tabioapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

public final class ItemFilterItem implements Parcelable {
    // ItemFilterItem情報
    public final String label;
    public final boolean selected;

    public ItemFilterItem(String label,
                          boolean selected) {
        this.label = label;
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeString(label);
        // selected is written as an int, 1 when true and 0 when false, right after the label.
        out.writeInt(selected ? 1 : 0);
    }

    public static final Creator<ItemFilterItem> CREATOR = new ParcelCreator(10);
}
