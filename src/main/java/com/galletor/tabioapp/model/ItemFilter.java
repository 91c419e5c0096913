package com.galletor.tabioapp.model;

import app.model.Brand;
import app.model.Gender;
import app.model.ProductType;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

/**
 * Three optional enum filters, each of which may be null.
 */
public final class ItemFilter implements Parcelable {
    // フィルター情報
    public final Gender categoryFilter;
    public final Brand sortFilter;
    public final ProductType statusFilter;

    public ItemFilter(Gender categoryFilter,
                      Brand sortFilter,
                      ProductType statusFilter) {
        this.categoryFilter = categoryFilter;
        this.sortFilter = sortFilter;
        this.statusFilter = statusFilter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Every filter writes a presence flag, 0 for null or 1 followed by the enum name, so each
        // field takes either one or two slots.
        if (categoryFilter == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            // Stored by name, so renaming an enum constant breaks reading of parcels that were
            // already written.
            out.writeString(categoryFilter.name());
        }

        if (sortFilter == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(sortFilter.name());
        }

        if (statusFilter == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(statusFilter.name());
        }
    }

    public static final Creator<ItemFilter> CREATOR = new ParcelCreator(9);
}
