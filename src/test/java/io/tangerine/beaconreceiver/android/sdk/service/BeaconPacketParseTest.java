/*
 * Tests the two beacon packet parsers on scan records built by hand. record() puts a flags AD
 * structure first and wraps the manufacturer data in a 0xff structure. iBeacon() and tgr() fill in
 * that data. The tests check the decoded fields of an iBeacon record and of TGR records in both
 * firmware layouts. They also check that each parser returns null for the other kind's record, and
 * that IBeaconPacket does so for a record holding only the flags.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.UUID;
import org.junit.Test;

/** Scan records as the scan callbacks receive them: a flags AD structure, then the beacon's. */
public class BeaconPacketParseTest {
    /**
     * The BLE flags AD structure: length 2, type 0x01, value 0x06.
     */
    private static final byte[] FLAGS = {0x02, 0x01, 0x06};

    private static byte[] record(byte[] manufacturerData) {
        // The total is the 3 flag bytes, one length byte, one type byte and the data. copyOf keeps
        // the flags at the start and zero-fills the rest.
        byte[] record = Arrays.copyOf(FLAGS, FLAGS.length + manufacturerData.length + 2);
        // The AD length counts the type byte as well, hence the +1: 25 bytes of iBeacon data give
        // 26 (0x1a), the same value SdkTestSupport.iBeacon writes.
        record[3] = (byte) (manufacturerData.length + 1);
        record[4] = (byte) 0xff;
        System.arraycopy(manufacturerData, 0, record, 5, manufacturerData.length);
        return record;
    }

    private static byte[] iBeacon() {
        // After the company bytes and the 0x02 0x15 prefix come 16 UUID bytes, then major 0x0001,
        // minor 0x01f4 = 500, and the power byte 0xc5.
        return record(new byte[]{0x4c, 0x00, 0x02, 0x15,
                (byte) 0xe2, (byte) 0xc5, 0x6d, (byte) 0xb5, (byte) 0xdf, (byte) 0xfb, 0x48, (byte) 0xd2,
                (byte) 0xb0, 0x60, (byte) 0xd0, (byte) 0xf5, (byte) 0xa7, 0x10, (byte) 0x96, (byte) 0xe0,
                0x00, 0x01, 0x01, (byte) 0xf4, (byte) 0xc5});
    }

    /** TGR payload: serial 258, beacon id 123456, geohash bytes 1..10, then status, frequency, firmware. */
    private static byte[] tgr(int header, int status, int frequency, int firmwareHigh, int firmwareLow) {
        // Big-endian fields: the serial 0x00000102 = 258 and the beacon id 0x0001e240 = 123456.
        // The third byte is the header that the newer-layout test sets to 0x10.
        byte[] data = {0x4e, 0x01, (byte) header, 0x00,
                0x00, 0x00, 0x01, 0x02, 0x00, 0x01, (byte) 0xe2, 0x40,
                1, 2, 3, 4, 5, 6, 7, 8, 0x05, 0x55,
                (byte) status, (byte) frequency, (byte) firmwareHigh, (byte) firmwareLow};
        return record(data);
    }

    @Test
    public void iBeaconAdvertisementGivesUuidMajorMinorAndSignedPower() {
        IBeaconPacket packet = IBeaconPacket.parse(iBeacon());

        assertEquals(UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0"), packet.getProximityUuid());
        assertEquals(1, packet.getMajor());
        assertEquals(500, packet.getMinor());
        // 0xc5 read as a signed byte is 197 - 256 = -59.
        assertEquals(-59, packet.getPower());
    }

    @Test
    public void recordsOfTheOtherKindParseToNull() {
        assertNull(IBeaconPacket.parse(tgr(0, 0, 0, 0, 0)));
        assertNull(TGRPacket.parse(iBeacon()));
        assertNull(IBeaconPacket.parse(FLAGS));
    }

    @Test
    public void olderFirmwareReadsStatusBatteryAndPowerFromSharedBytes() {
        // status byte: charging bit, battery 3 (75 %), status 4 (active); frequency byte: power 7, frequency 2
        TGRPacket packet = TGRPacket.parse(tgr(0x00, 0xb4, 0x72, 0x12, 0x34));

        assertEquals(258, packet.getSerialId());
        assertEquals(123456, packet.getBeaconId());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 0x05, 0x55}, packet.getGeoHash());
        assertEquals(BeaconStatus.ACTIVE, packet.getBeaconStatus());
        assertEquals(BeaconBattery.PERCENTAGE_075, packet.getBeaconBattery());
        assertEquals(BeaconFrequency.FREQUENCY_2, packet.getBeaconFrequency());
        assertEquals(BeaconTxPower.Tx_0, packet.getmTxPower());
        assertEquals(0x1234, packet.getmFirmwareVersion());
        assertEquals("nRF51", packet.getFwVersion());
        // The manufacturer data from 0x4e to the last firmware byte, 26 bytes written as 52
        // lowercase hex digits; the string is split in the middle of the 0x55 byte.
        assertEquals("4e010000000001020001e2400102030405060708055"
                + "5b4721234", packet.getmSensorData());
    }

    @Test
    public void firmware41073AndLaterUsesTheNewerLayout() {
        // header: secure flag set, startup flag clear; mode 2 in the status byte's high bits;
        // frequency byte: frequency 3 (high bits), line frequency 1 (low bits)
        TGRPacket packet = TGRPacket.parse(tgr(0x10, 0x24, 0x31, 0xa0, 0x71));

        assertEquals(41073, packet.getmFirmwareVersion());
        assertEquals("nRF52", packet.getFwVersion());
        assertEquals(BeaconTxPower.Tx_minus8, packet.getmTxPower());
        assertEquals(0x55, packet.getNewBattery());
        assertEquals(2, packet.getBeaconMode());
        assertEquals(BeaconFrequency.FREQUENCY_3, packet.getBeaconFrequency());
        assertEquals(BeaconFrequency.FREQUENCY_1, packet.getLineBeaconFrequency());
        assertFalse(packet.getIsSecure());
        assertTrue(packet.getIsStartup());
    }

    /**
     * 0x82 >> 4 = 8 and 0xa4 >> 4 = 10, and both nibbles have their top bit set. A byte shifted
     * with sign extension would give -8 and -6, so these checks require the unsigned value.
     */
    @Test
    public void powerAndModeNibblesWithTheirHighBitSetReadAsTheirValues() {
        // older firmware: power 8 in the frequency byte's high nibble
        assertEquals(BeaconTxPower.Tx_plus4, TGRPacket.parse(tgr(0x00, 0xb4, 0x82, 0x12, 0x34)).getmTxPower());
        // newer firmware: mode 10 in the status byte's high bits
        assertEquals(10, TGRPacket.parse(tgr(0x10, 0xa4, 0x31, 0xa0, 0x71)).getBeaconMode());
    }
}
