package text;

/**
 * String checks of the compiled Kotlin code.
 */
public final class StringUtils {

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(CharSequence value) {
        if (value == null) {
            return true;
        }
        // Character.isWhitespace is false for a non-breaking space, so such text is not blank.
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
        // regionMatches returns false, not an exception, when prefix is longer than value; an
        // empty prefix gives true.
        return value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
