/*
 * Forwards each breadcrumb message it receives straight into the Crashlytics core log, so
 * breadcrumbs show up beside the other custom log lines.
 */
package app.crashlytics;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

// A custom BreadcrumbHandler which logs breadcrumbs as Crashlytics logs.
public final class CrashlyticsBreadcrumbHandler implements BreadcrumbHandler {
    public final CrashlyticsCore core;

    public CrashlyticsBreadcrumbHandler(final CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    public void handleBreadcrumb(final String message) {
        // The message is passed on as is, with no filtering or formatting.
        core.log(message);
    }
}
