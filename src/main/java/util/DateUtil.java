package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting of the feed rows.
 */
public final class DateUtil {

    /** Reads text in pattern; null when the text is null or does not match. */
    public static Date parse(String text, String pattern, Locale locale) {
        if (text == null) {
            return null;
        }
        try {
            // Lenient by default, so an out-of-range day rolls into the next month instead of
            // failing. Text after a match is ignored.
            return new SimpleDateFormat(pattern, locale).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(String pattern, Date date) {
        // Locale.JAPAN fixes the month and day names whatever the device's locale; the time zone
        // is the device default.
        return new SimpleDateFormat(pattern, Locale.JAPAN).format(date);
    }
}
