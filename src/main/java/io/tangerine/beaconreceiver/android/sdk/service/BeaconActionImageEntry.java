/*
 * Describes one image attached to an action through its id, file name and display order, and can
 * be sent across an Android Parcel. writeToParcel writes the id, then the file name, then the
 * order. The Parcel constructor reads them back in that same sequence. CREATOR is the hook Android
 * uses to rebuild instances and arrays from a parcel.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconActionImageEntry implements Parcelable {

    /**
     * Required by Parcelable. It delegates to the Parcel constructor, and newArray supplies an
     * array of nulls with the requested size.
     */
    public static final Parcelable.Creator<BeaconActionImageEntry> CREATOR =
            new Parcelable.Creator<BeaconActionImageEntry>() {
                public BeaconActionImageEntry createFromParcel(Parcel in) {
                    return new BeaconActionImageEntry(in);
                }

                public BeaconActionImageEntry[] newArray(int size) {
                    return new BeaconActionImageEntry[size];
                }
            };

    private String mFileName;
    private int mImageId;
    private int mOrder;

    public BeaconActionImageEntry() {
    }

    /**
     * The read order must match writeToParcel exactly, or the fields will shift.
     */
    public BeaconActionImageEntry(Parcel in) {
        mImageId = in.readInt();
        // Paired with writeStringWithPresenceFlag in writeToParcel, so the file name is decoded as
        // the same helper encoded it, null included.
        mFileName = ParcelableUtils.readStringWithPresenceFlag(in);
        mOrder = in.readInt();
    }

    public String getFileName() {
        return mFileName;
    }


    public int getImageId() {
        return mImageId;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setFileName(String filename) {
        mFileName = filename;
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    /**
     * Returns 0 because the parcel carries only ints and a string.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mImageId);
        ParcelableUtils.writeStringWithPresenceFlag(out, mFileName);
        out.writeInt(mOrder);
    }
}
