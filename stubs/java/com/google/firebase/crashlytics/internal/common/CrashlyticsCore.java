// Stand-in for Crashlytics' CrashlyticsCore (Firebase is not served): keeps the log lines in memory.
package com.google.firebase.crashlytics.internal.common;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsCore {
    public final List<String> logs = new ArrayList<>();

    public void log(String message) {
        logs.add(message);
    }
}
