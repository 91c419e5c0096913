// Stand-in for Crashlytics' FileStore (Firebase is not served): its file-name filter.
package com.google.firebase.crashlytics.internal.persistence;

import java.io.File;

public final class FileStore {
    /** Files whose name starts with prefix. */
    public static boolean a(String prefix, File directory, String name) {
        return name.startsWith(prefix);
    }
}
