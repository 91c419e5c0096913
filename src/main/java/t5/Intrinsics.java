package t5;

import android.content.res.Resources;
import android.view.View;

/**
 * Checks of the compiled Kotlin code, and the view look-up of the view bindings.
 */
public final class Intrinsics {

    public static boolean areEqual(Object first, Object second) {
        // Both null gives true; only first.equals is ever called.
        return first == null ? second == null : first.equals(second);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void p(Object value) {
        // The same check as checkNotNull.
        checkNotNull(value);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void r(Object value, String expression) {
        // The same check as checkNotNullExpressionValue.
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void s(Object value, String name) {
        // The same check as checkNotNullParameter.
        checkNotNullParameter(value, name);
    }

    public static void t(Object value, String name) {
        // The same check as checkNotNullParameter.
        checkNotNullParameter(value, name);
    }

    public static void throwUninitializedPropertyAccessException(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    /** The view with this id among the children of root, or null. */
    public static <T extends View> T findChildViewById(int id, View root) {
        // View.findViewById also matches root itself when its own id equals id.
        return root.findViewById(id);
    }

    public static <T extends View> T D(int id, View root) {
        return findChildViewById(id, root);
    }

    /** Density-independent pixels to pixels. */
    public static int H(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28. Uses the system
        // display metrics, not those of any context.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The assertion Android's sockets throw for a failed getsockname, an I/O failure in fact. */
    public static boolean isAndroidAssertion(AssertionError error) {
        String message = error.getMessage();
        // Needs both a cause and a message with that text; any other AssertionError gives false.
        return error.getCause() != null && message != null && message.contains("getsockname failed");
    }
}
