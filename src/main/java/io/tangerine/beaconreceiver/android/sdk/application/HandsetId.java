/*
 * Produces a device identifier of a chosen kind. Imei reads it from the telephony service. Guid
 * reads a UUID stored in the private file "handsetId", creating and storing one on first use.
 * AndroidID reads the secure setting. getEncodeGuid encrypts the selected value with AES256Cipher.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class HandsetId {

    private static final String TAG = "HandsetId";

    private static final String HandsetIdFile = "handsetId";

    /**
     * Passed as the key to AES256Cipher.encrypt in getEncodeGuid.
     */
    private static String key = "abcdefghijklmnopqrstuvwxyz123456";

    public static enum Type {
        Imei,
        Guid,
        AndroidID
    }

    /**
     * Get the handset ID.
     * @param type The type of the ID.
     * @param context The context of the app.
     * @return The handset ID.
     */
    public static String getGuid(Type type, Context context) {
        // Stays null when type is null, so null is returned.
        String handsetId = null;
        if (type == Type.Imei) {
            handsetId = getHandsetId(context);
        }
        if (type == Type.Guid) {
            handsetId = getGuid(context);
            TGRLog.d("debug", "Guid:" + handsetId);
        }
        if (type == Type.AndroidID) {
            handsetId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            TGRLog.d("debug", "AndroidID:" + handsetId);
        }
        return handsetId;
    }

    private static String getGuid(Context context) {

        // ファイルが存在するかの存在チェック
        boolean isExists = false;
        String str = null;
        // Existence is checked by scanning the app's private file list for the exact name.
        for (String file : context.fileList()) {
            if (file.equals(HandsetIdFile)) {
                isExists = true;
            }
        }

        try {
            if (isExists) {
                // 存在する場合は、ファイルに保存された文字列を読み込む
                FileInputStream fileInputStream = context.openFileInput(HandsetIdFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                // Only the first line is read. The stored UUID has no line break, so this is the
                // whole value.
                str = reader.readLine();
                reader.close();
            } else {
                // ファイルに文字列を書き込む
                try (OutputStream fos = context.openFileOutput(HandsetIdFile, Context.MODE_PRIVATE)) {
                    // A UUID is ASCII, so writing it with getBytes() reads back unchanged with the
                    // UTF-8 reader. Because the value is saved, later calls return the same one.
                    str = UUID.randomUUID().toString();
                    fos.write(str.getBytes());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null if reading fails. If only the write fails, the new UUID is still returned but not
        // saved, so the next call makes a different one.
        return str;
    }

    public static String getEncodeGuid(Type type, Context context) {
        // Encrypts whatever getGuid returns for this type, including its null cases.
        return AES256Cipher.encrypt(getGuid(type, context), key);
    }

    private static String getHandsetId(Context context) {

        TelephonyManager telManager;
        telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        return telManager.getDeviceId();
    }

}
