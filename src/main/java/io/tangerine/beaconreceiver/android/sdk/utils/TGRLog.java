/*
 * Static logger gated by one process-wide flag. Each method does nothing until setDebugMode(true)
 * is called.
 */
package io.tangerine.beaconreceiver.android.sdk.utils;

import android.util.Log;

/**
 * The SDK's logger: writes to the Android log while debug mode is on (setDebugEnable).
 */
public class TGRLog {
    /**
     * Starts as false, so nothing is logged by default.
     */
    private static boolean debugMode;

    public static void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches Log.
        if (debugMode) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (debugMode) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (debugMode) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (debugMode) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (debugMode) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (debugMode) Log.e(tag, String.valueOf(msg), tr);
    }

    public static void printStackTrace(Throwable tr) {
        // Uses the fixed tag "TGR" and an empty message, so only the stack trace shows.
        if (debugMode) Log.e("TGR", "", tr);
    }
}
