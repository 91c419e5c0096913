package runtime;

/**
 * Null and state checks of the compiled Kotlin code.
 */
public final class Checks {

    /**
     * True when both are null; second.equals is never called, only first.equals.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** A value that the code gets from an expression must not be null. */
    public static void checkExpression(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /**
     * Throws a NullPointerException with no message; checkExpression and checkParameter name the
     * value.
     */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** A parameter declared non-null must not be null. */
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /**
     * Always throws; the IllegalStateException names the lateinit property.
     */
    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
