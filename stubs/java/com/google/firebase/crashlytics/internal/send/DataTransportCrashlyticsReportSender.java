// Stand-in for Crashlytics' report sender (Firebase is not served): turns a report into the bytes it sends.
package com.google.firebase.crashlytics.internal.send;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class DataTransportCrashlyticsReportSender {

    /** The report as JSON text in UTF-8. */
    public static byte[] a(CrashlyticsReport report) {
        return new JSONObject(report.values).toString().getBytes(StandardCharsets.UTF_8);
    }
}
