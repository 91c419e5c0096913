/*
 * A value type keyed only by UUID, major and minor. equals and hashCode use just those three
 * fields, so setting the mutable server beacon id never changes how an instance matches in a map
 * or set.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import java.util.Objects;
import java.util.UUID;

/**
 * A beacon as iBeacon names it (proximity UUID, major, minor), with the server's beacon id once known.
 */
public class BeaconIdentity {
    private final UUID mUuid;
    private final int mMajor;
    private final int mMinor;
    /**
     * Mutable and 0 until setBeaconID is called; it takes no part in equality or hashing.
     */
    private int mBeaconId;

    public BeaconIdentity(UUID uuid, int major, int minor) {
        mUuid = uuid;
        mMajor = major;
        mMinor = minor;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public int getBeaconID() {
        return mBeaconId;
    }

    public void setBeaconID(int beaconId) {
        mBeaconId = beaconId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BeaconIdentity)) return false;
        BeaconIdentity other = (BeaconIdentity) o;
        // Objects.equals lets two null UUIDs match, so identities without a UUID compare by major
        // and minor alone.
        return Objects.equals(mUuid, other.mUuid) && mMajor == other.mMajor && mMinor == other.mMinor;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUuid, mMajor, mMinor);
    }

    @Override
    public String toString() {
        // Joins the three parts with colons, so major 1 and minor 2 end the text in ":1:2". A null
        // UUID prints as "null".
        return mUuid + ":" + mMajor + ":" + mMinor;
    }
}
