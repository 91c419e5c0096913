package y2;

import android.util.Log;

import java.util.Locale;

/** relinker's log: a formatted debug line. */
public final class ReLinkerLog {
    private ReLinkerLog() {
    }

    public static void log(String format, Object... args) {
        // Locale.US keeps numbers in the line formatted the same whatever the device's locale.
        Log.d("ReLinker", String.format(Locale.US, format, args));
    }
}
