package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * TxPower項目の仕様を保持する
 * 具体的な値は仕様書を参考にすること
 *
 */
public enum BeaconTxPower {
    Tx_OFF((byte) 0x00),
    Tx_minus30((byte) 0x01),
    Tx_minus20((byte) 0x02),
    Tx_minus16((byte) 0x03),
    Tx_minus12((byte) 0x04),
    Tx_minus8((byte) 0x05),
    Tx_minus4((byte) 0x06),
    Tx_0((byte) 0x07),
    Tx_plus4((byte) 0x08);


    /**
     * The bits above the power nibble; getByByte clears them after the shift.
     */
    private static final byte MASK = (byte) 0xf0;
    private final byte bits;

    BeaconTxPower(byte bits) {
        this.bits = bits;
    }

    //param: power
    public static BeaconTxPower getByByte(byte powerParam, int shift) {
        // The shift happens after the byte is widened to int, and only the low nibble is kept,
        // so neither sign-extended bits nor the other nibble remain. For example, with 0x15 and a
        // shift of 4 the result is 0x01, Tx_minus30; with 0x85 it is 0x08, Tx_plus4.
        byte criteria = (byte) ((powerParam >>> shift) & ~MASK);
        for (BeaconTxPower power : BeaconTxPower.values()) {
            if (power.bits == criteria)
                return power;
        }
        // It returns null when no constant matches, so callers must check for null.
        return null;
    }
}
