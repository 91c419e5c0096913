/*
 * Describes one menu entry by title, slug, description and an optional sort order, and parcels
 * those values in that order.
 */
package com.galletor.tabioapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

public final class Menu implements Parcelable {
    // メニュー情報
    public final String title;
    public final String slug;
    public final String description;
    /**
     * Boxed so the sort order can be absent.
     */
    public final Integer sortOrder;

    public Menu(String title,
                String slug,
                String description,
                Integer sortOrder) {
        this.title = title;
        this.slug = slug;
        this.description = description;
        this.sortOrder = sortOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeString(title);
        out.writeString(slug);
        out.writeString(description);
        // A flag keeps a missing sort order apart from a real 0: null writes 0, while 3 writes 1
        // then 3.
        if (sortOrder == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(sortOrder);
        }
    }

    public static final Creator<Menu> CREATOR = new ParcelCreator(11);
}
