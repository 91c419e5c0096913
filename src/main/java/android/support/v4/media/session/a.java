package android.support.v4.media.session;

/** Shared helpers that the shrinker gathered here: string building and a null check. */
public final class a {
    private a() {
    }

    public static String i(String prefix, long value) {
        return prefix + value;
    }

    public static void v(Object value) {
        java.util.Objects.requireNonNull(value);
    }
}
