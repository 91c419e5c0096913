/*
 * Decodes a beacon advertisement payload into a TGRPacket. The constructor hands COMPANY_ID and
 * FORMAT_LENGTH to PacketParser. parsePacket reads fixed big-endian fields at a base offset, plus
 * flag bits from the byte two before it. The 2-byte firmware version picks the layout: below 41073
 * the newer fields keep their defaults, and from 41073 several bytes are read again with other
 * masks. The static helpers build unsigned big-endian ids and versions.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import org.apache.commons.codec.binary.Hex;

import java.util.Arrays;

/**
 * Parser for {@link TGRPacket}.
 *
 * @see TGRPacket
 */
class TGRPacketParser extends PacketParser<TGRPacket> {
  /**
   * Offsets are relative to the offset argument: serial id in bytes 0-3, beacon id in 4-7, geohash
   * in 8-17, status, battery and mode in byte 18, both frequencies in byte 19, and firmware in
   * 20-21. The negative offsets read the byte at offset - 2.
   */
  private static final int SERIAL_ID_OFFSET = 0;
  private static final int BEACON_ID_OFFSET = 4;
  private static final int GEO_HASH_OFFSET = 8;
  private static final int BEACON_STATUS_OFFSET = 18;
  private static final int BEACON_BATTERY_OFFSET = 18;
  private static final int BEACON_FREQUENCY_OFFSET = 19;
  private static final int BEACON_FIRMWARE_OFFSET = 20;
  private static final int BEACON_NEW_BATTERY_OFFSET = 17;
  private static final int STARTUP_FLAG_OFFSET = -2;
  private static final int SECURE_FLAG_OFFSET = -2;
  private static final int BEACON_LINE_FREQUENCY_OFFSET = 19;
  private static final int BEACON_MODE_OFFSET = 18;
  private static final int PACKET_TYPE_OFFSET = -2;
  private static final int GEO_HASH_SIZE = 10;
  private static final int FORMAT_LENGTH = 27;
  private static final byte BEACON_BATTERY_CHARGING_MASK = (byte) 0x80;
  private static final byte BEACON_NEW_BATTERY_MASK = (byte) 0x7F;
  private static final byte STARTUP_MASK = (byte) 0x20;
  private static final byte PACKET_TYPE_MASK = (byte) 0x0F;
  private static final byte SECURE_MASK = (byte) 0x10;

  private static final byte[] COMPANY_ID = {(byte) 0x4E, (byte) 0x01};

  public TGRPacketParser() {
    super(COMPANY_ID, null, FORMAT_LENGTH);
  }

  @Override
  public TGRPacket parsePacket(byte[] bytes, int offset) {
    // Rejects null input and a base below 2, so that the flag byte at offset - 2 exists. It also
    // rejects an array that ends before the second firmware byte at offset + 21; with offset 6,
    // for example, at least 28 bytes are needed.
    if (bytes == null || offset + PACKET_TYPE_OFFSET < 0
            || offset + BEACON_FIRMWARE_OFFSET + 2 > bytes.length) {
      return null;
    }
    long serialId = parseSerialId(bytes, offset);
    long beaconId = parseBeaconId(bytes, offset + BEACON_ID_OFFSET);
    long firmwareVersion = parseFirmwareVersion(bytes, offset + BEACON_FIRMWARE_OFFSET);
    byte[] geoHash = Arrays.copyOfRange(bytes, offset + GEO_HASH_OFFSET, offset + BEACON_STATUS_OFFSET);
    BeaconStatus beaconStatus = BeaconStatus.getByByte(bytes[offset + BEACON_STATUS_OFFSET]);
    BeaconBattery beaconBattery = BeaconBattery.getByByte(bytes[offset + BEACON_BATTERY_OFFSET]);
    BeaconFrequency beaconFrequency = BeaconFrequency.getByByte(
            bytes[offset + BEACON_FREQUENCY_OFFSET]
    );
    BeaconTxPower beaconTxPower = BeaconTxPower.getByByte(
            bytes[offset + BEACON_FREQUENCY_OFFSET],
            4
    );
    boolean isBatteryCharging =
            (bytes[offset + BEACON_BATTERY_OFFSET] & BEACON_BATTERY_CHARGING_MASK) != 0;
    // From the company id (offset - 4) through the firmware version.
    byte[] sensorDataByteArray = Arrays.copyOfRange(
            bytes,
            offset - 4,
            offset + BEACON_FIRMWARE_OFFSET + 2
    );
    String sensorData = new String(Hex.encodeHex(sensorDataByteArray));
    BeaconFrequency lineBeaconFrequency = BeaconFrequency.getByByte(
            bytes[offset + BEACON_LINE_FREQUENCY_OFFSET]
    );
    String fwVersion = "nRF51";
    long beaconMode = 0;
    boolean isSecure = false;
    long newBattery = 0;
    boolean isStartup = false;

    // Firmware 41073 and later uses the newer packet layout
    if (firmwareVersion >= 41073) {
      byte[] sensorDataBytes = Arrays.copyOfRange(
              bytes,
              offset - 4,
              offset + BEACON_FIRMWARE_OFFSET + 2
      );
      sensorData = new String(Hex.encodeHex(sensorDataBytes));
      // Each flag is true when its bit is clear: a flag byte of 0x20 makes the masked shift 1 and
      // isStartup false, while 0x00 makes it true. isSecure reads bit 0x10 the same way.
      isStartup = (((bytes[offset + STARTUP_FLAG_OFFSET] & STARTUP_MASK) >>> 5) == 1 ? false : true );
      isSecure = (((bytes[offset + SECURE_FLAG_OFFSET] & SECURE_MASK) >>> 4) == 1 ? false : true );
      // Bytes 16 and 17 also lie inside the geohash copy, so in this layout they are read both as
      // geohash and as tx power and new battery.
      beaconTxPower = BeaconTxPower.getByByte(bytes[offset + 16], 0);
      newBattery = (bytes[offset + BEACON_NEW_BATTERY_OFFSET] & BEACON_NEW_BATTERY_MASK);
      beaconFrequency = BeaconFrequency.getByByteN(
              bytes[offset + BEACON_FREQUENCY_OFFSET]);
      lineBeaconFrequency = BeaconFrequency.getByByte(
              bytes[offset + BEACON_LINE_FREQUENCY_OFFSET]);
      byte beaconModeByte = bytes[offset + BEACON_MODE_OFFSET];
      // Masking with 0xff keeps the sign bits of a negative byte out of the shift, so 0xA3 gives
      // mode 10.
      beaconMode = ((long) beaconModeByte & 0xff) >>> 4;
      fwVersion = "nRF52";
    }

    return new TGRPacket(
            serialId,
            beaconId,
            geoHash,
            beaconStatus,
            beaconBattery,
            beaconFrequency,
            isBatteryCharging,
            sensorData,
            firmwareVersion,
            beaconTxPower,
            isSecure,
            isStartup,
            newBattery,
            lineBeaconFrequency,
            beaconMode,
            fwVersion
    );
  }

  private static long parseBE2BytesAsLong(byte[] bytes, int offset) {
    // Each byte is masked with 0xff before shifting so that negative bytes do not sign-extend;
    // 0x12 0x34 gives 0x1234 = 4660.
    return (((long) bytes[offset] & 0xff) << 8) | ((long) bytes[offset + 1] & 0xff);
  }

  private static long parseBE4BytesAsLong(byte[] bytes, int offset) {
    // The long result covers the full unsigned 32-bit range, so 0xFF 0xFF 0xFF 0xFF gives
    // 4294967295 rather than -1.
    return (((long) bytes[offset] & 0xff) << 24) | (((long) bytes[offset + 1] & 0xff) << 16)
            | (((long) bytes[offset + 2] & 0xff) << 8) | ((long) bytes[offset + 3] & 0xff);
  }

  private static long parseBeaconId(byte[] bytes, int offset) {
    return parseBE4BytesAsLong(bytes, offset);
  }

  private static long parseFirmwareVersion(byte[] bytes, int offset) {
    return parseBE2BytesAsLong(bytes, offset);
  }

  private static long parseSerialId(byte[] bytes, int offset) {
    return parseBE4BytesAsLong(bytes, offset);
  }
}
