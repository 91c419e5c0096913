// Stand-in for Crashlytics' CrashlyticsReport (Firebase, not served): a report as JSON text.
package com.google.firebase.crashlytics.internal.model;

public final class CrashlyticsReport {
    public final String json;

    public CrashlyticsReport(String json) {
        this.json = json;
    }
}
