package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Beacon state carried in the low four bits of the TGR packet's status byte.
 */
public enum BeaconStatus {
    NOT_PROVISIONED,
    PROVISIONED,
    INITIALIZED,
    REINITIALIZED,
    ACTIVE,
    INACTIVE,
    REMOVED,
    TERMINATED,
    UNKNOWN,
    IBEACONCOMPATIBLEMODE;

    private static final byte MASK = (byte) 0x0f;

    public static BeaconStatus getByByte(byte status) {
        // The low nibble gives 0-15, and only 0-9 have constants, so 10-15 become UNKNOWN. For
        // example, 0x34 gives ACTIVE.
        int code = status & MASK;
        return code < values().length ? values()[code] : UNKNOWN;
    }
}
