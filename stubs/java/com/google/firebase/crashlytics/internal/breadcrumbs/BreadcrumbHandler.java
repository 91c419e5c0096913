// Stand-in for Crashlytics' BreadcrumbHandler (Firebase is not served): receives a breadcrumb message.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
    void handleBreadcrumb(String message);
}
