package u6;

import java.util.TimeZone;

/** okhttp's internal Util: f is UTC; x reads a non-negative number, capped at Integer.MAX_VALUE. */
public final class b_2 {
    public static final TimeZone f = TimeZone.getTimeZone("GMT");

    private b_2() {
    }

    /** The number in text, 0 if negative, Integer.MAX_VALUE if larger; defaultValue when null or not a number. */
    public static int x(int defaultValue, String text) {
        if (text == null) {
            return defaultValue;
        }
        try {
            long value = Long.parseLong(text);
            return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : value < 0 ? 0 : (int) value;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
