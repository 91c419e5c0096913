package t6;

import java.util.regex.Pattern;

/** okhttp's Cookie, with the patterns that read an expiry date: year, month, day of month and time. */
public final class Cookie {
    /**
     * Two to four digits, then any non-digits; a two-digit year is captured as written.
     */
    public static final Pattern YEAR_PATTERN = Pattern.compile("(\\d{2,4})[^\\d]*");
    public static final Pattern MONTH_PATTERN = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*");
    public static final Pattern DAY_OF_MONTH_PATTERN = Pattern.compile("(\\d{1,2})[^\\d]*");
    /**
     * One or two digits each for hours, minutes and seconds, as in "9:05:30".
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*");

    private Cookie() {
    }
}
