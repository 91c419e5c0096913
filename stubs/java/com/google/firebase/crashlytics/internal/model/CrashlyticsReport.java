// Stand-in for Crashlytics' report model (Firebase is not served): a report of named values.
package com.google.firebase.crashlytics.internal.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashlyticsReport {
    public final Map<String, String> values = new LinkedHashMap<>();
}
