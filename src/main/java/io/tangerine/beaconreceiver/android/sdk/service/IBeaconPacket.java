/*
 * Immutable value of a parsed iBeacon advertisement. parse hands the scan record to
 * IBeaconPacketParser, and the constructor only stores the four values.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import java.util.UUID;

/**
 * A parsed iBeacon advertisement.
 */
public class IBeaconPacket {
    private final UUID mProximityUuid;
    private final int mMajor;
    private final int mMinor;
    private final int mPower;

    /**
     * @return the packet, or null if the scan record is no iBeacon advertisement.
     */
    public static IBeaconPacket parse(byte[] scanRecord) {
        // A fresh parser is made for each call, so no parser instance is shared between scan
        // records.
        return new IBeaconPacketParser().parse(scanRecord);
    }

    public IBeaconPacket(UUID proximityUuid, int major, int minor, int power) {
        mProximityUuid = proximityUuid;
        mMajor = major;
        mMinor = minor;
        mPower = power;
    }

    public UUID getProximityUuid() {
        return mProximityUuid;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public int getPower() {
        return mPower;
    }
}
