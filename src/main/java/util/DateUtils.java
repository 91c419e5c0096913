package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the shop API sends them ("yyyy-MM-dd HH:mm:ss", or only the day) and as the screens
 * show them.
 */
public final class DateUtils {
    private static final String[] INPUT_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    /**
     * The date in pattern, "yyyy/MM/dd" when pattern is null; null when the text is no date.
     * flags is the call's Kotlin default-argument mask and changes nothing here.
     */
    public static String formatDate(String text, String pattern, int flags) {
        // Patterns with a time come first: parse ignores text after a match, so the day-only
        // patterns would accept text with a time and drop it.
        for (String input : INPUT_PATTERNS) {
            Date date = parseDate(text, input, Locale.JAPAN);
            if (date != null) {
                return new SimpleDateFormat(pattern != null ? pattern : "yyyy/MM/dd", Locale.JAPAN).format(date);
            }
        }
        return null;
    }

    /** The date that text gives in pattern, or null. */
    public static Date parseDate(String text, String pattern, Locale locale) {
        // A new format per call, since a SimpleDateFormat must not be shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        // Strict, so an out-of-range month or day fails instead of rolling over.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
