/*
 * Represents one feed entry with a section type and four display strings, built either from
 * explicit values or from a JSON object, and parcelable for transfer between components. The JSON
 * path always sets the type to PICKUPS. writeToParcel then records the type by name ahead of the
 * strings.
 */
package com.galletor.tabioapp.model;

import app.model.FeedSection;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bumptech.glide.d_2;

import parcel.ParcelCreator;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedItem implements Parcelable {
    // お知らせ情報
    public final FeedSection type;
    public String title;
    public String createdDateStr;
    public String pictureUrl;
    public String linkUrl;

    public FeedItem(FeedSection type,
                    String title,
                    String createdDateStr,
                    String pictureUrl,
                    String linkUrl) {
        this.type = type;
        this.title = title;
        this.createdDateStr = createdDateStr;
        this.pictureUrl = pictureUrl;
        this.linkUrl = linkUrl;
    }


    public FeedItem(JSONObject jsonFeed) throws JSONException {
        // Title and timestamp fall back to an empty string when their lookup yields null, while
        // picture and url are passed through unchanged and may stay null.
        this(FeedSection.PICKUPS,
                d_2.p0(jsonFeed, "title") == null ?  "" : d_2.p0(jsonFeed, "title"),
                d_2.p0(jsonFeed, "timestamp") == null ? "" : d_2.p0(jsonFeed, "timestamp"),
                d_2.p0(jsonFeed, "picture"),
                d_2.p0(jsonFeed, "url"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // type must be non-null here, since name() is called on it; only the explicit-value
        // constructor can leave it null.
        out.writeString(type.name());
        out.writeString(title);
        out.writeString(createdDateStr);
        out.writeString(pictureUrl);
        out.writeString(linkUrl);
    }

    public static final Creator<FeedItem> CREATOR = new ParcelCreator(6);
}
