package io.tangerine.beaconreceiver.android.sdk.service;

/**
 * Finds a manufacturer-specific AD structure (type 0xFF) of the given length, company id and
 * format id in a BLE scan record and hands its payload, which starts after the company id and two
 * format/header bytes, to parsePacket.
 */
abstract class PacketParser<T> {
    private static final int MANUFACTURER_SPECIFIC_DATA = 0xff;
    private final byte[] mCompanyId;
    private final byte[] mFormatId;
    private final int mFormatLength;

    PacketParser(byte[] companyId, byte[] formatId, int formatLength) {
        mCompanyId = companyId;
        mFormatId = formatId;
        mFormatLength = formatLength;
    }

    public abstract T parsePacket(byte[] data, int offset);

    /**
     * @return the packet, or null if the scan record holds none of this kind.
     */
    public T parse(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int pos = 0;
        while (pos < scanRecord.length) {
            // Each AD structure is a length byte followed by that many bytes of type and data; &
            // 0xff reads lengths above 127 correctly.
            int length = scanRecord[pos] & 0xff;
            // A zero length ends the significant part. A structure running past the array's end
            // means a truncated record, so parsing stops.
            if (length == 0 || pos + length >= scanRecord.length) {
                return null;
            }
            // The length byte counts the type byte, so mFormatLength is the payload size plus one.
            if (length == mFormatLength && (scanRecord[pos + 1] & 0xff) == MANUFACTURER_SPECIFIC_DATA
                    && matches(scanRecord, pos + 2, mCompanyId)
                    && (mFormatId == null || matches(scanRecord, pos + 4, mFormatId))) {
                // Skips the length, type, two company-id and two format bytes.
                return parsePacket(scanRecord, pos + 6);
            }
            // The length excludes its own byte, hence the +1. For example, length 26 at pos 3
            // moves pos to 30.
            pos += length + 1;
        }
        return null;
    }

    private static boolean matches(byte[] data, int offset, byte[] expected) {
        for (int i = 0; i < expected.length; i++) {
            if (data[offset + i] != expected[i]) return false;
        }
        return true;
    }
}
