package t5;

/** kotlin.jvm.internal.Intrinsics under the name these files use. */
public final class Intrinsics {
    private Intrinsics() {
    }

    /** checkNotNullExpressionValue */
    public static void r(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** checkNotNullParameter */
    public static void s(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }
}
