package codec;

import org.apache.commons.codec.binary.Hex;

/**
 * Hex text of raw bytes (the IoT sensor data sent to the server).
 */
public class ByteEncoder {
    public static char[] encode(byte[] data) {
        return Hex.encodeHex(data);
    }
}
