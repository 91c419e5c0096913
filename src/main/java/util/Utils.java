package util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formatting for the membership card: digits grouped by thousands.
 */
public final class Utils {

    public static String formatNumber(int number) {
        // The Japanese locale groups digits by thousands with commas, so 1234567 gives
        // "1,234,567".
        return NumberFormat.getNumberInstance(Locale.JAPAN).format(number);
    }
}
