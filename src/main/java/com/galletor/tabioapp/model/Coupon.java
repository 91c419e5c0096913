/*
 * Holds one coupon as immutable fields and flattens it into an Android Parcel so it can be passed
 * between components. The constructor only stores its arguments. writeToParcel writes the integer
 * id followed by nine strings in declaration order, and the static CREATOR is the counterpart the
 * Parcelable contract uses to rebuild instances.
 */
package com.galletor.tabioapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

public final class Coupon implements Parcelable {
    // クーポン情報
    public final int couponId;
    public final String title;
    public final String imageUrl;
    public final String barcodeUrl;
    public final String code;
    public final String restriction;
    public final String startDate;
    public final String endDate;
    public final String stores;
    public final String annotation;

    public Coupon(int couponId,
                  String title,
                  String imageUrl,
                  String barcodeUrl,
                  String code,
                  String restriction,
                  String startDate,
                  String endDate,
                  String stores,
                  String annotation) {
        this.couponId = couponId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.barcodeUrl = barcodeUrl;
        this.code = code;
        this.restriction = restriction;
        this.startDate = startDate;
        this.endDate = endDate;
        this.stores = stores;
        this.annotation = annotation;
    }

    @Override
    public int describeContents() {
        // Zero tells the framework the parcel carries no file descriptors or other special
        // objects.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Field order here is the parcel layout: the id comes first, then title through
        // annotation. Anything reading the parcel back must consume the values in the same
        // sequence.
        out.writeInt(couponId);
        out.writeString(title);
        out.writeString(imageUrl);
        out.writeString(barcodeUrl);
        out.writeString(code);
        out.writeString(restriction);
        out.writeString(startDate);
        out.writeString(endDate);
        out.writeString(stores);
        out.writeString(annotation);
    }

    public static final Creator<Coupon> CREATOR = new ParcelCreator(5);
}
