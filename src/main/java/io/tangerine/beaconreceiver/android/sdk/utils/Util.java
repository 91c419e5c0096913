/*
 * Static helpers that read device state: Bluetooth and Wi-Fi status, the Wi-Fi name and IP
 * address, foreground state, location permission level, locale, screen size and day comparison.
 * parseSchemeLink is the one multi-step path. It unscrambles a custom-scheme link by swapping
 * characters, decoding Base64 and shifting letters through caesarBruteForceDecrypt and decrypt,
 * then returns the parameters it recognises as a JSONObject. ipAddress and wifiCheck take their
 * context from App.getAppContext().
 */
package io.tangerine.beaconreceiver.android.sdk.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import io.tangerine.beaconreceiver.android.sdk.App;
import android.util.Base64;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconProximity;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    private final static String TAG = "Util";

    public static boolean bluetoothCheck(){
        boolean isCheck = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter reports false, the same as a disabled adapter.
        if (adapter == null) {
            isCheck = false;
        } else {
            isCheck = adapter.isEnabled();
        }
        return isCheck;
    }

    private static String caesarBruteForceDecrypt(String input) {
        // A number of -3 makes decrypt move each letter three places forward.
        int negativeNumber = -3;
        final String resultDecrypt = decrypt(input, negativeNumber);
        return resultDecrypt;
    }

    public static String convertProximityName(BeaconProximity proximity) {
        if ((proximity == null) || (proximity.name() == "NONE")) {
            return "UNKNOWN";
        }
        return proximity.name();
    }

    private static String decrypt(String input, int number) {
        StringBuilder output = new StringBuilder();
        int i = 0;
        while (i < input.length()) {
            char key = input.charAt(i);
            int lowercaseConvert = 0;
            if (Character.isLetter(key)) {
                if (Character.isLowerCase(key)) {
                    lowercaseConvert = 97;
                } else {
                    lowercaseConvert = 65;
                }
                // Letters rotate within their case by -number places, wrapping at 26. With number
                // -3, 'a' becomes 97 + (0 + 3 + 26) % 26 = 'd', and 'y' becomes 97 + (24 + 3 + 26)
                // % 26 = 'b'. The added 26 keeps the dividend non-negative for shifts up to 26,
                // because Java's remainder takes the dividend's sign.
                char processed = (char) (lowercaseConvert + (key - lowercaseConvert - number + 26) % 26);
                output.append(processed);
            } else {
                output.append(key);
            }
            i = i + 1;
        }
        return output.toString();
    }

    public static String getUserLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Chinese gets a script subtag: zh_CN becomes "zh-Hans" and any other zh country, such as
        // zh_TW, becomes "zh-Hant"; other languages return the bare code, for example "en".
        if (language.equals("zh")) {
            if (Locale.getDefault().getCountry().equals("CN")) {
                language = language + "-Hans";
            } else {
                language = language + "-Hant";
            }
        }
        return language;
    }

    public static String getWifiName(Context context) {
        String ssid = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                NetworkInfo.DetailedState supplicantState = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                // The SSID is read only while the supplicant is connected or obtaining an address;
                // a disabled radio or any other state returns null.
                if (supplicantState == NetworkInfo.DetailedState.CONNECTED || supplicantState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    ssid = connectionInfo.getSSID();
                }
            }
        }
        return ssid;
    }

    public static String ipAddress() {
        String ipAddress = null;
        Context applicationContext = App.getAppContext();
        WifiManager wifiManager = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null && wifiManager.getConnectionInfo() != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // From here on the result is not null: failures below leave an empty string, and null
            // comes only from a missing WifiManager or connection info.
            ipAddress = "";
            try {
                int tmpIpAddress = wifiInfo.getIpAddress();
                if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                    tmpIpAddress = Integer.reverseBytes(tmpIpAddress);
                }
                // toByteArray drops leading zero bytes, so an unassigned address (0) yields one
                // byte, getByAddress rejects that length and the result is "".
                byte[] ipByteArray = BigInteger.valueOf(tmpIpAddress).toByteArray();
                String ipAddressString;
                try {
                    final InetAddress address = InetAddress.getByAddress(ipByteArray);
                    ipAddressString = address.getHostAddress();
                } catch (final UnknownHostException ex) {
                    ipAddressString = "";
                }
                ipAddress = ipAddressString;
            }
            catch (Exception ex)
            { }
        }
        return ipAddress;
    }

    public static boolean isMe(Context context) {
        boolean inForeground = false;
        try {
            android.app.ActivityManager am = (android.app.ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // getRunningAppProcesses can return null; the resulting exception is caught below and
            // the result stays false.
            for (android.app.ActivityManager.RunningAppProcessInfo process : am
                    .getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pid == android.os.Process.myPid()) {
                    inForeground = true;
                }
            }
            TGRLog.i("APP_STATUS", inForeground ? "Activity is in Forground" : "Activity is in background");
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return inForeground;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        // Fields are read in the default time zone, so two instants can count as one day in one
        // zone and as two days in another.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH)
                == cal2.get(Calendar.DAY_OF_MONTH);
    }

    public static String locStatus(Context context) {
        // For API 29 (Android 10) or above, need to check separately
        boolean isLocationPermissionGranted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
        boolean isLocationApproxPermissionGranted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        // There are five results. On Android 10 and later without background permission, fine
        // location gives "PRE-ON-APP" and coarse only gives "ON-APP". Otherwise fine gives
        // "PRE-ON" and coarse only gives "ON". No location permission gives "OFF" either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isBackgroundLocationPermissionGranted = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED;

            if (!isBackgroundLocationPermissionGranted) {
                return isLocationPermissionGranted ? "PRE-ON-APP"
                        : isLocationApproxPermissionGranted ? "ON-APP"
                        : "OFF";
            }
        }
        return isLocationPermissionGranted
                ? "PRE-ON"
                : isLocationApproxPermissionGranted ? "ON"
                : "OFF";
    }

    public static JSONObject parseSchemeLink(String url, String customURLScheme) {
        // At least six characters must remain after the prefix is removed, and the text must be
        // valid Base64. Otherwise substring or Base64.decode throws, uncaught here.
        String removePrefix = customURLScheme + "://tgr?";
        String decodedString = url.replace(removePrefix, "");
        String firstSixCharacters = decodedString.substring(0, 6);
        StringBuilder resultString = new StringBuilder();

        // The first six characters are stored with each pair swapped
        int i = 0;
        // With six characters every pair is full, so "abcdef" becomes "badcfe" before decoding.
        while (i < firstSixCharacters.length()) {
            String pair = firstSixCharacters.substring(i, Math.min(i + 2, firstSixCharacters.length()));
            if (pair.length() == 2) {
                resultString.append(pair.charAt(1));
                resultString.append(pair.charAt(0));
            } else {
                resultString.append(pair);
            }
            i += 2;
        }

        String remainingSubString = decodedString.substring(6, decodedString.length());
        String finalDecodeString = resultString.toString() + remainingSubString;
        byte[] decoded = Base64.decode(finalDecodeString, Base64.DEFAULT);
        String deciphered = new String(decoded);
        // The shifted text gets the scheme prefix back so that Uri can parse it as a query string.
        String returnString = customURLScheme + "://tgr?" + caesarBruteForceDecrypt(deciphered);
        Uri uri = Uri.parse(returnString);
        String instoreUrl = null;
        String siteId = null;
        Integer beaconId = null;
        Integer timeOut = null;
        Integer floorId = null;
        for (String parameterName : uri.getQueryParameterNames()) {
            if (parameterName.equals("instoreUrl")) {
                instoreUrl = uri.getQueryParameter(parameterName);
            }
            if (parameterName.equals("siteId")) {
                siteId = uri.getQueryParameter(parameterName);
            }
            if (parameterName.equals("beaconId")) {
                // A non-numeric beaconId, floorId or timeOut throws NumberFormatException out of
                // this method.
                beaconId = Integer.parseInt(uri.getQueryParameter(parameterName));
            }
            if (parameterName.equals("floorId")) {
                floorId = Integer.parseInt(uri.getQueryParameter(parameterName));
            }
            if (parameterName.equals("timeOut")) {
                timeOut = Integer.parseInt(uri.getQueryParameter(parameterName));
            }
        }
        String finalURLString = null;
        if (instoreUrl != null) {
            // The base address depends on TGRSystemInfo.isStgUrl(), and instoreUrl is appended
            // unchanged.
            String baseURLForSDK = TGRSystemInfo.isStgUrl() ? "https://api.vendor.example/" : "https://instore.vendor.example/";
            finalURLString = baseURLForSDK + instoreUrl;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // Missing values are stored differently: instoreUrl and siteId become the string
            // "null", and beaconId and floorId become JSONObject.NULL. finalURLString and timeOut
            // are put as null, which leaves those keys out.
            jsonObject.put("instoreUrl", String.valueOf(instoreUrl));
            jsonObject.put("siteId", String.valueOf(siteId));
            jsonObject.put("beaconId", beaconId != null ? beaconId : JSONObject.NULL);
            jsonObject.put("floorId", floorId != null ? floorId : JSONObject.NULL);
            jsonObject.put("finalURLString", finalURLString);
            jsonObject.put("timeOut", timeOut);
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public static String screenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display metrics, giving for example "(1080:2400)".
        return "(" + metrics.widthPixels + ":" + metrics.heightPixels + ")";
    }

    public static boolean wifiCheck() {
        Context applicationContext = App.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                // Only an active, connected network whose type name is "WIFI" gives true; no
                // ConnectivityManager or no active network gives false.
                return netInfo.getTypeName().equals("WIFI");
            }
            return false;
        }
        return false;
    }
}
