/*
 * Holds an optional gender, brand and category used as filter criteria, and parcels each one as a
 * presence flag followed by its name.
 */
package com.galletor.tabioapp.model;

import app.model.Brand;
import app.model.Gender;
import app.model.ProductType;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

public final class ItemFilter implements Parcelable {
    // フィルター情報
    public final Gender gender;
    public final Brand brand;
    public final ProductType category;

    public ItemFilter(Gender gender,
                      Brand brand,
                      ProductType category) {
        this.gender = gender;
        this.brand = brand;
        this.category = category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Each criterion is written the same way: 0 when null, otherwise 1 and the name() string.
        // A filter with only a brand therefore writes 0, then 1 and the brand name, then 0.
        if (gender == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            // Because the name string is what gets stored, renaming a constant changes what
            // parcels carry.
            out.writeString(gender.name());
        }

        if (brand == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(brand.name());
        }

        if (category == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(category.name());
        }
    }

    public static final Creator<ItemFilter> CREATOR = new ParcelCreator(9);
}
