/*
 * Static helpers that forward to t5.Intrinsics, plus a price formatter.
 */
package app.util;

import java.util.Locale;

import t5.Intrinsics;

/**
 * Null checks and number formats of the item list.
 */
public final class AppUtils {

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void throwUninitializedProperty(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    public static int dpToPx(int dp) {
        return Intrinsics.H(dp);
    }

    /** Groups thousands, e.g. 1200 gives "1,200". */
    public static String formatPrice(int price) {
        // Locale.JAPAN keeps the comma separator whatever the device locale; negatives keep their
        // sign, for example -1200 gives "-1,200".
        return String.format(Locale.JAPAN, "%,d", price);
    }
}
