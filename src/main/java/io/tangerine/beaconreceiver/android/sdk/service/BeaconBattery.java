package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Battery level carried in bits 4-6 of the TGR packet's status byte (bit 7 is the charging flag).
 */
public enum BeaconBattery {
    UNKNOWN,
    PERCENTAGE_025,
    PERCENTAGE_050,
    PERCENTAGE_075,
    PERCENTAGE_100,
    FEED;

    private static final byte MASK = (byte) 0x70;

    public static BeaconBattery getByByte(byte battery) {
        // Bits 4-6 give a code of 0-7. For example, 0x35 masks to 0x30, giving code 3 and
        // PERCENTAGE_075.
        int code = (battery & MASK) >>> 4;
        // Only codes 0-5 have constants, so 6 and 7 become UNKNOWN.
        return code < values().length ? values()[code] : UNKNOWN;
    }
}
