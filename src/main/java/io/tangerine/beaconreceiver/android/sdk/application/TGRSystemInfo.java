/*
 * Static helpers that report package, device and SDK details, the server base URL, and timestamps
 * in the Asia/Tokyo time zone. The three shared formatters are used only from synchronized static
 * methods, which all lock the class, so setting a zone and formatting never interleave between
 * threads. changeLongTimestampToString builds its own formatter and takes no lock. Several lookups
 * catch their failures and return an empty string, 0 or null.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings({"unused"})
public class TGRSystemInfo {
    // SimpleDateFormat instances are shared and not thread-safe, so the methods that use them are
    // synchronized; each sets the Asia/Tokyo time zone before use.
    private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final DateFormat TIMESTAMP_FORMAT_WITH_MILLISECOND = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final DateFormat ZIP_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    public static String getAppState(boolean appStatus) {

        if(appStatus) {
            return "FOREGROUND";
        } else {
            return "BACKGROUND";
        }
    }

    /**
     * The server base; the system property tgr.server.url points it elsewhere (the stand-in server).
     */
    public static String getURL() {
        return System.getProperty("tgr.server.url", "https://api-stg2.cloud.example/Cloud");
    }

    // Returns "" for a null context or when getPackageName throws.
    public static String getBundleId(Context context) {
        String bundleId = "";
        try{
            if (context != null) {
                bundleId = context.getPackageName();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return bundleId;
    }

    public static String getAndroidVersion() {

        String additionVersion = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;

        // Example: SDK_INT 33 with RELEASE "13" gives "33 (13)".
        return sdkVersion + " (" + additionVersion + ")";
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getTangerineSDKVer() {
        return "2.5.41";
    }

    public static String getVersionName(Context context) {

        PackageManager pm = context.getPackageManager();
        String versionName="";

        try {
            // Flag 0 requests no extra package data; an unknown package leaves versionName as "".
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
            // Stays 0 when the package lookup fails.
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Provides the timestamp of current time in the Asia/Tokyo time zone
     *
     * @return String timestamp as yyyy-MM-dd HH:mm:ss
     */
    public static synchronized String getNowTimesatmpUTC() {
        Calendar calendar = Calendar.getInstance (TimeZone.getTimeZone("Asia/Tokyo"));
        // The Calendar supplies both the zone and the current instant; the zone is set on every
        // call because the formatter instance is shared.
        TIMESTAMP_FORMAT.setTimeZone(calendar.getTimeZone()); // set logging timezone
        return TIMESTAMP_FORMAT.format(calendar.getTime());
    }

    public static synchronized String getNowTimeSatmpWithMillisecondUTC() {
        Calendar calendar = Calendar.getInstance (TimeZone.getTimeZone("Asia/Tokyo"));
        TIMESTAMP_FORMAT_WITH_MILLISECOND.setTimeZone(calendar.getTimeZone()); // set logging timezone
        return TIMESTAMP_FORMAT_WITH_MILLISECOND.format(calendar.getTime());
    }

    // The string is parsed in the Asia/Tokyo time zone; unparseable input returns null.
    public static synchronized Date parseTimestampWithMillisecond(String timestamp) {
        Date d = null;
        try {
            // The zone is set again because other synchronized methods share this formatter; parse
            // expects the same yyyy-MM-dd HH:mm:ss.SSS layout that
            // getNowTimeSatmpWithMillisecondUTC produces.
            TIMESTAMP_FORMAT_WITH_MILLISECOND.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            d = TIMESTAMP_FORMAT_WITH_MILLISECOND.parse(timestamp);
        }
        catch(Exception ex) {
            TGRLog.e("TGRSystemInfo", ex.getMessage());
        }
        return d;
    }

    // for zip file names
    public static synchronized String getNowZipNamestamp() {
        Calendar calendar = Calendar.getInstance (TimeZone.getTimeZone("Asia/Tokyo"));
        // Yields 14 digits with no separators, year first, so names built from it sort in time
        // order.
        ZIP_TIMESTAMP_FORMAT.setTimeZone(calendar.getTimeZone()); // set logging timezone
        return ZIP_TIMESTAMP_FORMAT.format(calendar.getTime());
    }

    public static String changeLongTimestampToString(long timestamp) {
        // A new formatter per call, so no lock is needed; the long is milliseconds since the
        // epoch, as Date expects.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return sdf.format(new Date(timestamp));
    }

    public static boolean isStgUrl() {
        // True only when the tgr.server.url system property is set to something other than
        // getURL's default.
        if (!getURL().equals("https://api-stg2.cloud.example/Cloud")) {
            return true;
        }

        return false;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the manifest label is a literal string rather than a resource, and
        // then nonLocalizedLabel holds that string.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
}
