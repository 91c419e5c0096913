/*
 * Encrypts text and returns the result as Base64 on a single line.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) of a text with a 32-character key, as Base64 text.
 */
public class AES256Cipher {
    public static String encrypt(String plain, String key) {
        try {
            // The byte length sets the AES size: 32 bytes gives AES-256, 16 or 24 give smaller
            // keys, and any other length fails in init.
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Setup or key failures come out as an unchecked IllegalStateException wrapping the
            // cause.
            throw new IllegalStateException(e);
        }
    }
}
