// Stand-in for Crashlytics' DataTransportCrashlyticsReportSender (Firebase, not served): a = a report's
// payload bytes (its JSON in UTF-8).
package com.google.firebase.crashlytics.internal.send;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.nio.charset.StandardCharsets;

public final class DataTransportCrashlyticsReportSender {
    public static byte[] a(CrashlyticsReport report) {
        return report.json.getBytes(StandardCharsets.UTF_8);
    }
}
