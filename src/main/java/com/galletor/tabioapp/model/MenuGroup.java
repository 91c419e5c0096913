/*
 * Collects a titled list of Menu entries and parcels the title, then the list, writing each entry
 * through Menu's own writeToParcel.
 */
package com.galletor.tabioapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import parcel.ParcelCreator;

import java.util.ArrayList;

public final class MenuGroup implements Parcelable {
    // メニューグループ情報
    public final String title;
    public final ArrayList<Menu> menus;

    public MenuGroup(String title,
                     ArrayList<Menu> menus) {
        this.title = title;
        this.menus = menus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeString(title);

        // A null list writes only 0. Otherwise the method writes 1, the count and each menu
        // inline, so an empty list writes 1 then 0 and entries must be non-null.
        if (menus == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(menus.size());
            for (Menu menu : menus) {
                menu.writeToParcel(out, flags);
            }
        }
    }

    public static final Creator<MenuGroup> CREATOR = new ParcelCreator(12);
}
