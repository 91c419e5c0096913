/*
 * Static logger that writes each call to logcat at debug or error level. log and debug take the
 * same path, and so do error and logError.
 */
package logging;

import android.util.Log;

/**
 * The app's debug log: each call writes its arguments to logcat under the "TABIO" tag.
 */
public final class DebugLogger {

    /**
     * Package-private, so only classes in the logging package, such as LoggerHolder, can create an
     * instance.
     */
    DebugLogger() {
    }

    private static final String TAG = "TABIO";

    public static void log(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void debug(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void error(Object... args) {
        Log.e(TAG, join(args));
    }

    public static void logError(Object... args) {
        Log.e(TAG, join(args));
    }

    public static void logEnd() {
        Log.d(TAG, "end");
    }

    public static void clear() {
    }

    public static void reset() {
    }

    /**
     * Nested arrays are flattened recursively. For example, log("a", new Object[]{1, 2}) yields "a
     * 1 2": each piece gets a trailing space, and trim removes the last one.
     */
    private static String join(Object[] args) {
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            builder.append(arg instanceof Object[] ? join((Object[]) arg) : String.valueOf(arg)).append(' ');
        }
        return builder.toString().trim();
    }
}
