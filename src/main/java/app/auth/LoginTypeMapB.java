/*
 * Ordinal table for LoginType in which only LOGIN, ordinal 0, maps to 1; every other entry is 0.
 */
package app.auth;

public abstract class LoginTypeMapB {
    public static final int[] $SwitchMap$app$auth$LoginType;

    static {
        int[] is = new int[LoginType.values().length];
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$auth$LoginType = is;
    }
}
