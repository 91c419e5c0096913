/*
 * Holds the fields of one beacon advertisement. TGRPacketParser does all of the byte decoding and
 * passes every value, already computed, to the constructor. Each field is final and set only in
 * the constructor, and each getter returns its field directly. For packets whose firmware version
 * is below the parser's newer-layout threshold, the secure and startup flags stay false and the
 * new battery and beacon mode values stay 0.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

/** A parsed beacon advertisement packet. */
public class TGRPacket {
    private final long mSerialId;
    private final long mBeaconId;
    private final byte[] mGeoHash;
    private final BeaconStatus mBeaconStatus;
    private final BeaconBattery mBeaconBattery;
    private final BeaconFrequency mBeaconFrequency;
    private final boolean mBeaconBatteryCharging;
    private final String mSensorData;
    private final long mFirmwareVersion;
    private final BeaconTxPower mTxPower;
    private final boolean mIsSecure;
    private final boolean mIsStartup;
    private final long mNewBattery;
    private final BeaconFrequency mLineBeaconFrequency;
    private final long mBeaconMode;
    private final String mFwVersion;

    /**
     * Parses scan record bytes.
     *
     * @param bytes scan records.
     * @return {@link TGRPacket} instance.
     */
    public static TGRPacket parse(byte[] bytes) {
        // A new TGRPacketParser is built on every call, so no parser state is shared between
        // calls.
        return new TGRPacketParser().parse(bytes);
    }

    /**
     * Constructs with values.
     *
     * @see TGRPacketParser
     */
    public TGRPacket(long mSerialId, long mBeaconId, byte[] mGeoHash, BeaconStatus mBeaconStatus,
                     BeaconBattery mBeaconBattery, BeaconFrequency mBeaconFrequency,
                     boolean mBeaconBatteryCharging, String mSensorData, long mFirmwareVersion,
                     BeaconTxPower mTxPower, boolean mIsSecure,
                     boolean mIsStartup, long mNewBattery, BeaconFrequency mLineBeaconFrequency,
                     long mBeaconMode, String mFwVersion) {
        // The parameter names shadow the fields, so each assignment needs this. to reach the
        // field.
        this.mSerialId = mSerialId;
        this.mBeaconId = mBeaconId;
        // The array is stored as passed, not copied, so getGeoHash hands out this same array and
        // any change a caller makes to it changes the packet.
        this.mGeoHash = mGeoHash;
        this.mBeaconStatus = mBeaconStatus;
        this.mBeaconBattery = mBeaconBattery;
        this.mBeaconFrequency = mBeaconFrequency;
        this.mBeaconBatteryCharging = mBeaconBatteryCharging;
        this.mSensorData = mSensorData;
        this.mFirmwareVersion = mFirmwareVersion;
        this.mTxPower = mTxPower;
        this.mIsSecure = mIsSecure;
        this.mIsStartup = mIsStartup;
        this.mNewBattery = mNewBattery;
        this.mLineBeaconFrequency = mLineBeaconFrequency;
        this.mBeaconMode = mBeaconMode;
        this.mFwVersion = mFwVersion;
    }

    public BeaconBattery getBeaconBattery() {
        return this.mBeaconBattery;
    }

    public BeaconFrequency getBeaconFrequency() {
        return this.mBeaconFrequency;
    }

    public long getBeaconId() {
        return this.mBeaconId;
    }

    public long getBeaconMode() {
        return this.mBeaconMode;
    }

    public BeaconStatus getBeaconStatus() {
        return this.mBeaconStatus;
    }

    public String getFwVersion() {
        return this.mFwVersion;
    }

    public byte[] getGeoHash() {
        return this.mGeoHash;
    }

    public boolean getIsSecure() {
        return this.mIsSecure;
    }

    public boolean getIsStartup() {
        return this.mIsStartup;
    }

    public BeaconFrequency getLineBeaconFrequency() {
        return this.mLineBeaconFrequency;
    }

    public long getNewBattery() {
        return this.mNewBattery;
    }

    public long getSerialId() {
        return this.mSerialId;
    }

    public long getmFirmwareVersion() {
        return this.mFirmwareVersion;
    }

    public String getmSensorData() {
        return this.mSensorData;
    }

    public BeaconTxPower getmTxPower() {
        return this.mTxPower;
    }

    /**
     * Comes from the high bit (0x80) of the byte at payload offset 18, the same byte that the
     * status and battery level are read from.
     */
    public boolean isBeaconBatteryCharging() {
        return this.mBeaconBatteryCharging;
    }
}
