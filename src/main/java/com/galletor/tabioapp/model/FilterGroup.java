/*
 * Groups a titled list of filter entries and parcels the group together with its entries.
 */
package com.galletor.tabioapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

import java.util.ArrayList;

public final class FilterGroup implements Parcelable {
    // フィルターグループ情報
    public final String title;
    public final ArrayList<ItemFilterItem> filterItems;

    public FilterGroup(String title,
                       ArrayList<ItemFilterItem> filterItems) {
        this.title = title;
        this.filterItems = filterItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeString(title);
        // A presence flag separates a null list from an empty one: null writes 0, an empty list
        // writes 1 then 0, and two entries write 1, 2, then each entry's label and selected flag.
        if (filterItems == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(filterItems.size());
            for (ItemFilterItem item : filterItems) {
                // Entries go in inline, with no class name, so each must be non-null and a reader
                // must know their type.
                item.writeToParcel(out, flags);
            }
        }
    }

    public static final Creator<FilterGroup> CREATOR = new ParcelCreator(7);
}
