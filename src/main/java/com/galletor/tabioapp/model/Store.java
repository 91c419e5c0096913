/*
 * Models a store with its identity, location, contact and opening details, built either from
 * explicit values or from a JSON object, and parcelable for transfer between components. The JSON
 * constructor maps snake_case keys onto fields and fills defaults for some of them. brandAndName
 * joins two of the fields for display, and writeToParcel fixes the field order that the CREATOR
 * counterpart must follow.
 */
package com.galletor.tabioapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bumptech.glide.d_2;

import parcel.ParcelCreator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public final class Store implements Parcelable {
    // 店舗情報
    public final int storeId;
    public final String storeCode;
    public final String name;
    public final String brand;
    public final double latitude;
    public final double longitude;
    public final String address;
    public final String zip;
    public final boolean recommended;
    public final String url;
    public final String tel;
    /**
     * Boxed and nullable, unlike storeId, so the parcel writes a presence flag for it.
     */
    public final Integer prefectureId;
    public final String accessWay;
    public final String operationDate;
    public final String operationTime;
    public final String distance;

    public Store(int storeId,
                 String storeCode,
                 String name,
                 String brand,
                 double latitude,
                 double longitude,
                 String address,
                 String zip,
                 boolean recommended,
                 String url,
                 String tel,
                 Integer prefectureId,
                 String accessWay,
                 String operationDate,
                 String operationTime,
                 String distance) {
        this.storeId = storeId;
        this.storeCode = storeCode;
        this.name = name;
        this.brand = brand;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.zip = zip;
        this.recommended = recommended;
        this.url = url;
        this.tel = tel;
        this.prefectureId = prefectureId;
        this.accessWay = accessWay;
        this.operationDate = operationDate;
        this.operationTime = operationTime;
        this.distance = distance;
    }

    /**
     * Throws NullPointerException when the store_name lookup yields null, so no Store is built
     * without a name. brand falls back to "" and latitude and longitude to 0.0 when their lookups
     * yield null.
     */
    public Store(JSONObject jsonStore) throws JSONException {
        // Arguments follow the main constructor's parameter order. recommended is true only when
        // the good lookup is non-null and equals 1, so 0 and null both give false.
        this(
                d_2.S(jsonStore, "store_id"),
                d_2.p0(jsonStore, "store_code"),
                Objects.requireNonNull(d_2.p0(jsonStore, "store_name")),
                d_2.p0(jsonStore, "brand") == null ? "" : d_2.p0(jsonStore, "brand"),
                d_2.z(jsonStore, "latitude") == null ?
                        0.0 :
                        d_2.z(jsonStore, "latitude"),
                d_2.z(jsonStore, "longitude") == null ?
                        0.0 :
                        d_2.z(jsonStore, "longitude"),
                d_2.p0(jsonStore, "addr"),
                d_2.p0(jsonStore, "zip"),
                d_2.S(jsonStore, "good") != null && d_2.S(jsonStore, "good") == 1,
                d_2.p0(jsonStore, "url"),
                d_2.p0(jsonStore, "tel"),
                d_2.S(jsonStore, "pref"),
                d_2.p0(jsonStore, "access_way"),
                d_2.p0(jsonStore, "operation_date"),
                d_2.p0(jsonStore, "operation_time"),
                d_2.p0(jsonStore, "distance")
        );
    }

    /**
     * Joins brand and name with one space, so brand "X" and name "Y" give "X Y". A store parsed
     * from JSON with no brand gives " Y" with a leading space, and a null brand from the other
     * constructor gives "null Y".
     */
    public String brandAndName() {
        return brand + " " + name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeInt(storeId);
        out.writeString(storeCode);
        out.writeString(name);
        out.writeString(brand);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(address);
        out.writeString(zip);
        // recommended goes in as 1 or 0.
        out.writeInt(recommended ? 1 : 0);
        out.writeString(url);
        out.writeString(tel);

        // A flag keeps a missing prefecture apart from a real id: null writes 0, while 13 writes 1
        // then 13.
        if (prefectureId == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(prefectureId);
        }

        out.writeString(accessWay);
        out.writeString(operationDate);
        out.writeString(operationTime);
        out.writeString(distance);
    }

    public static final Creator<Store> CREATOR = new ParcelCreator(14);
}
