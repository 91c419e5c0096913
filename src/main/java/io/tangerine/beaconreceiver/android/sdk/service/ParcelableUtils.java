/*
 * Writes and reads nullable strings and enums in a Parcel by putting an int flag first. 0 means
 * null and nothing follows; 1 means a string follows. Enums are stored as their name(), so reads
 * must mirror writes in order and type.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.os.Parcel;

/**
 * Parcelableを簡単に使うためのユーティリティ
 */
class ParcelableUtils {

    public ParcelableUtils() {
        // do nothing
    }

    public static <TEnum extends Enum<TEnum>> TEnum readEnumWithPresenceFlag(Parcel parcel, Class<TEnum> enumClass) {
        // Enum.valueOf throws IllegalArgumentException if the stored name matches no constant of
        // enumClass.
        return parcel.readInt() == 0 ? null : Enum.valueOf(enumClass, parcel.readString());
    }

    public static String readStringWithPresenceFlag(Parcel parcel) {
        return parcel.readInt() == 0 ? null : parcel.readString();
    }

    public static void writeEnumWithPresenceFlag(Parcel parcel, Enum<?> value) {
        writeStringWithPresenceFlag(parcel, value == null ? null : value.name());
    }

    public static void writeStringWithPresenceFlag(Parcel parcel, String value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(value);
        }
    }
}
