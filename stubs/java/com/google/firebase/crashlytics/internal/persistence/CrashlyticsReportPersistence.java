// Stand-in for Crashlytics' CrashlyticsReportPersistence (Firebase is not served): its two report
// file filters, event files and the others.
package com.google.firebase.crashlytics.internal.persistence;

import java.io.File;

public final class CrashlyticsReportPersistence {
    public static boolean b(File directory, String name) {
        return name.startsWith("event");
    }

    public static boolean d(File directory, String name) {
        return !name.startsWith("event");
    }
}
