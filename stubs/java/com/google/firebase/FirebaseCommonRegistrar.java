// Stand-in for Firebase's FirebaseCommonRegistrar (not served): the library-version values it reads from
// the app's context: target SDK (a), minimum SDK (b), device platform (c) and installer package (d).
package com.google.firebase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class FirebaseCommonRegistrar {
    public static String a(Context context) {
        return String.valueOf(context.getApplicationInfo().targetSdkVersion);
    }

    public static String b(Context context) {
        return Build.VERSION.SDK_INT >= 24 ? String.valueOf(context.getApplicationInfo().minSdkVersion) : "";
    }

    public static String c(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            return "tv";
        }
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            return "watch";
        }
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
            return "auto";
        }
        return "";
    }

    public static String d(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null ? installer : "";
    }
}
