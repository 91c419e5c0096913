/*
 * Carries a product's id, name, image, price ranges, new and sale flags and a function string, and
 * writes them to a Parcel for transfer between components. The constructor takes values as given.
 * writeToParcel fixes the layout, and CREATOR is the counterpart used to rebuild instances.
 */
package com.galletor.tabioapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

/**
 * Product record; rank alone stays mutable and nullable.
 */
public final class Item implements Parcelable {
    // 商品情報
    public final String numberId;
    public final String name;
    public final String imageUrl;
    /**
     * Plain ints, so a price cannot be absent; the constructor accepts any pairing of from and to
     * values.
     */
    public final int priceFrom;
    public final int priceTo;
    public final int salePriceFrom;
    public final int salePriceTo;
    public final boolean isNew;
    public final boolean isSale;
    public final String function;
    public Integer rank;

    /**
     * imageUrlStr is stored as imageUrl; no field is checked or converted.
     */
    public Item(String numberId,
                String name,
                String imageUrlStr,
                int priceFrom,
                int priceTo,
                int salePriceFrom,
                int salePriceTo,
                boolean isNew,
                boolean isSale,
                String function,
                Integer rank) {
        this.numberId = numberId;
        this.name = name;
        this.imageUrl = imageUrlStr;
        this.priceFrom = priceFrom;
        this.priceTo = priceTo;
        this.salePriceFrom = salePriceFrom;
        this.salePriceTo = salePriceTo;
        this.isNew = isNew;
        this.isSale = isSale;
        this.function = function;
        this.rank = rank;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeString(numberId);
        out.writeString(name);
        out.writeString(imageUrl);
        // The prices follow in a fixed order, priceFrom, priceTo, salePriceFrom, salePriceTo; the
        // reader must match it.
        out.writeInt(priceFrom);
        out.writeInt(priceTo);
        out.writeInt(salePriceFrom);
        out.writeInt(salePriceTo);
        // Booleans are stored as ints: true becomes 1 and false becomes 0, so isNew true and
        // isSale false write 1 then 0.
        out.writeInt(isNew ? 1 : 0);
        out.writeInt(isSale ? 1 : 0);
        out.writeString(function);

        // A leading flag keeps null apart from a real rank 0: null writes just 0, while 15
        // writes 1 and then 15.
        if (rank == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(rank);
        }
    }

    public static final Creator<Item> CREATOR = new ParcelCreator(8);
}
