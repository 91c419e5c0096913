package streams;

import tls.OkioHelpers;

public abstract class Base64 {
    /**
     * standard table, where index 62 is '+' and index 63 is '/'
     */
    public static final byte[] STANDARD_ALPHABET = OkioHelpers.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;

    static {
        // the url-safe alphabet is built but not kept
        OkioHelpers.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
