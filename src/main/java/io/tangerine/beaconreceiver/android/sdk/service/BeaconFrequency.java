package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Advertising frequency code of a TGR beacon; the server receives its ordinal. The older packet
 * layout keeps it in the low four bits of its byte, the newer one (getByByteN) in the high four.
 */
public enum BeaconFrequency {
    FREQUENCY_0, FREQUENCY_1, FREQUENCY_2, FREQUENCY_3, FREQUENCY_4, FREQUENCY_5, FREQUENCY_6, FREQUENCY_7,
    FREQUENCY_8, FREQUENCY_9, FREQUENCY_10, FREQUENCY_11, FREQUENCY_12, FREQUENCY_13, FREQUENCY_14, FREQUENCY_15;

    public static BeaconFrequency getByByte(byte frequency) {
        // All 16 nibble values have a constant, so the index stays in range. For example, 0x3A
        // gives FREQUENCY_10.
        return values()[frequency & 0x0f];
    }

    public static BeaconFrequency getByByteN(byte frequency) {
        // The & 0x0f drops the sign bits that >>> keeps on the promoted int. For example, (byte)
        // 0xA3 gives FREQUENCY_10.
        return values()[(frequency >>> 4) & 0x0f];
    }
}
