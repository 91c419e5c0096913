package y2;

import android.util.Log;

import java.util.Locale;

/** relinker's log: a formatted debug line. */
public final class c_2 {
    private c_2() {
    }

    public static void d(String format, Object... args) {
        Log.d("ReLinker", String.format(Locale.US, format, args));
    }
}
