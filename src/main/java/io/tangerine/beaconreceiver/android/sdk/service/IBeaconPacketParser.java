/*
 * Decodes the iBeacon fields from an advertisement byte array starting at a given offset. It reads
 * a 16-byte proximity UUID, a big-endian major and minor, and a signed power byte, and packages
 * them as an IBeaconPacket. The company id, format id and length are handed to the PacketParser
 * superclass, and parsePacket only reads fields at fixed positions.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import java.util.Arrays;
import java.util.UUID;

/**
 * iBeaconのパケット情報をまとめるparserクラス
 *
 */
class IBeaconPacketParser extends PacketParser<IBeaconPacket> {


    /**
     * Field positions relative to the offset are UUID 0-15, major 16-17, minor 18-19 and power 20.
     * packetData must therefore hold at least offset + 21 bytes, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int PROXIMITY_UUID_OFFSET = 0;
    private static final int PROXIMITY_UUID_SIZE = 16;
    private static final int MAJOR_OFFSET = (PROXIMITY_UUID_OFFSET + PROXIMITY_UUID_SIZE);
    private static final int MINOR_OFFSET = (MAJOR_OFFSET + 2);
    private static final int POWER_OFFSET = (MINOR_OFFSET + 2);
    private static final byte[] COMPANY_ID = new byte[]{0x4c, 0x00};
    private static final byte[] FORMAT_ID = new byte[]{(byte) 0x02, (byte) 0x15};
    private static final int FORMAT_LENGTH = 26;

    public IBeaconPacketParser() {
        super(COMPANY_ID, FORMAT_ID, FORMAT_LENGTH);
    }

    @Override
    // @return IBeaconPacket instance : Beaconの仕様からdefineされたiBeaconPacketで仕分けしている
    public IBeaconPacket parsePacket(byte[] packetData, int offset) {
        // The 16 raw bytes are rendered as UUID text and then parsed back with UUID.fromString.
        UUID proximityUuid = java.util.UUID.fromString(
                convertToUuidName(Arrays.copyOfRange(packetData,
                        offset + PROXIMITY_UUID_OFFSET, offset + PROXIMITY_UUID_OFFSET + PROXIMITY_UUID_SIZE)));
        int major = parseMajor(packetData, offset + MAJOR_OFFSET);
        int minor = parseMinor(packetData, offset + MINOR_OFFSET);
        int power = parsePower(packetData, offset + POWER_OFFSET);

        return new IBeaconPacket(proximityUuid, major, minor, power);
    }

    // --- Private General Methods ---

    // 16進数表記のstringへ変換する
    private static String convertToUuidName(final byte[] bytes) {
        // Lays the bytes out in the 8-4-4-4-12 grouping that UUID.fromString accepts, as lowercase
        // hex with two digits per byte.
        return String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                toUInt(bytes[0]), toUInt(bytes[1]), toUInt(bytes[2]), toUInt(bytes[3]),
                toUInt(bytes[4]), toUInt(bytes[5]),
                toUInt(bytes[6]), toUInt(bytes[7]),
                toUInt(bytes[8]), toUInt(bytes[9]),
                toUInt(bytes[10]), toUInt(bytes[11]), toUInt(bytes[12]), toUInt(bytes[13]),
                toUInt(bytes[14]), toUInt(bytes[15]));
    }

    // byteを符号なし整数へ変換する
    private static int toUInt(byte data) {
        // Without the mask, byte 0x9A widens to -102 and %02x prints "ffffff9a"; masked, it is 154
        // and prints "9a".
        return data & 0xff;
    }

    // Big Endian
    private static int parseBE2BytesAsInt(byte[] packetData, final int offset) {
        // Both bytes are masked before combining, so a high byte of 0x80 or more does not go
        // negative. For example, 0x01, 0x2C gives 256 + 44 = 300.
        return (packetData[offset] & 0xFF) << 8
                | (packetData[offset + 1] & 0xFF);
    }

    private int parseMajor(byte[] packetData, final int offset) {
        return parseBE2BytesAsInt(packetData, offset);
    }

    private int parseMinor(byte[] packetData, final int offset) {
        return parseBE2BytesAsInt(packetData, offset);
    }

    private int parsePower(byte[] packetData, final int offset) {
        // Returned unmasked, so the byte keeps its sign: 0xC5 becomes -59, not 197.
        return packetData[offset];
    }
}
