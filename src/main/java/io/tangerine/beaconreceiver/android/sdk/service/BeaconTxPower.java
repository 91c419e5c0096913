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
     * No method uses MASK, so the upper bits are not cleared before comparison, which the caller
     * controls through shift.
     */
    private static final byte MASK = (byte) 0xf0;
    private final byte bits;

    BeaconTxPower(byte bits) {
        this.bits = bits;
    }

    //param: power
    public static BeaconTxPower getByByte(byte powerParam, int shift) {
        // The unsigned shift happens after the byte is widened to int, so a negative byte fills
        // the top with one bits and the cast keeps only the low 8 bits. For example, with 0x15 and
        // a shift of 4 the result is 0x01, Tx_minus30.
        byte criteria = (byte) (powerParam >>> shift);
        for (BeaconTxPower power : BeaconTxPower.values()) {
            if (power.bits == criteria)
                return power;
        }
        // It returns null when no constant matches, so callers must check for null.
        return null;
    }
}
