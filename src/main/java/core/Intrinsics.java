package core;

/** kotlin.jvm.internal.Intrinsics under the name these files use, plus okio's isAndroidGetsocknameError. */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNull(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }

    /** The AssertionError that Android throws when getsockname fails on a closed socket. */
    public static boolean isAndroidAssertion(AssertionError e) {
        return e.getCause() != null && e.getMessage() != null && e.getMessage().contains("getsockname failed");
    }
}
