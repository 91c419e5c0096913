package u6;

import java.util.TimeZone;

/** okhttp's internal Util: UTC is the GMT time zone; toNonNegativeInt reads a non-negative number, capped at Integer.MAX_VALUE. */
public final class Util {
    /**
     * "GMT" has a zero offset and no daylight saving.
     */
    public static final TimeZone UTC = TimeZone.getTimeZone("GMT");

    private Util() {
    }

    /** The number in text, 0 if negative, Integer.MAX_VALUE if larger; defaultValue when null or not a number. */
    public static int toNonNegativeInt(int defaultValue, String text) {
        if (text == null) {
            return defaultValue;
        }
        try {
            long value = Long.parseLong(text);
            // "-5" gives 0 and "3000000000" gives 2147483647; "abc", or a number past the long
            // range, gives defaultValue.
            return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : value < 0 ? 0 : (int) value;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
