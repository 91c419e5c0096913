// Stand-in for Firebase's common registrar (Firebase is not served): the version facts it reports about
// the app, read from the Context.
package com.google.firebase;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FirebaseCommonRegistrar {

    /** The app's target SDK. */
    public static String a(Context context) {
        return String.valueOf(context.getApplicationInfo().targetSdkVersion);
    }

    /** The app's minimum SDK. */
    public static String b(Context context) {
        return String.valueOf(context.getApplicationInfo().minSdkVersion);
    }

    /** The kind of device: watch, tv, auto or empty for a phone. */
    public static String c(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            return "watch";
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            return "tv";
        }
        return pm.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE) ? "auto" : "";
    }

    /** The package that installed the app, or empty. */
    public static String d(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null ? installer : "";
    }
}
