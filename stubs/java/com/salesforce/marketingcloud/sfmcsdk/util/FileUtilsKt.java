// Stand-in for Salesforce Marketing Cloud's file helpers (not served): its two file-name filters.
package com.salesforce.marketingcloud.sfmcsdk.util;

import java.io.File;

public final class FileUtilsKt {
    /** Files whose name starts with prefix. */
    public static boolean a(String prefix, File directory, String name) {
        return name.startsWith(prefix);
    }

    /** Files whose name ends with suffix. */
    public static boolean b(String suffix, File directory, String name) {
        return name.endsWith(suffix);
    }
}
