package com.galletor.tabioapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

/**
 * Product record; discountPercent alone stays mutable and nullable.
 */
public final class Item implements Parcelable {
    // 商品情報
    public final String numberId;
    public final String name;
    public final String imageUrl;
    public final int stock;
    public final int minOrder;
    public final int maxOrder;
    public final int sortOrder;
    public final boolean isNew;
    public final boolean isSale;
    public final String category;
    public Integer discountPercent;

    public Item(String numberId,
                String name,
                String imageUrlStr,
                int stock,
                int minOrder,
                int maxOrder,
                int sortOrder,
                boolean isNew,
                boolean isSale,
                String category,
                Integer discountPercent) {
        this.numberId = numberId;
        this.name = name;
        this.imageUrl = imageUrlStr;
        this.stock = stock;
        this.minOrder = minOrder;
        this.maxOrder = maxOrder;
        this.sortOrder = sortOrder;
        this.isNew = isNew;
        this.isSale = isSale;
        this.category = category;
        this.discountPercent = discountPercent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeString(numberId);
        out.writeString(name);
        out.writeString(imageUrl);
        // The four counts follow in a fixed order, stock, minOrder, maxOrder, sortOrder, and the
        // reader must match it.
        out.writeInt(stock);
        out.writeInt(minOrder);
        out.writeInt(maxOrder);
        out.writeInt(sortOrder);
        // Booleans are written as ints, 1 for true and 0 for false.
        out.writeInt(isNew ? 1 : 0);
        out.writeInt(isSale ? 1 : 0);
        out.writeString(category);

        // A leading flag keeps null apart from a real 0 percent: null writes just 0, while 15
        // writes 1 and then 15.
        if (discountPercent == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(discountPercent);
        }
    }

    public static final Creator<Item> CREATOR = new ParcelCreator(8);
}
