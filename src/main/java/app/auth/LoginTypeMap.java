/*
 * Lookup tables from enum ordinal to switch case number. The LoginType table maps ordinals 0 to 4,
 * LOGIN through LOGIN_WITH_LINE, to 1 to 5; any entry left unfilled stays 0.
 */
package app.auth;

import com.linecorp.linesdk.LineApiResponseCode;

public abstract class LoginTypeMap {
    public static final int[] $SwitchMap$app$auth$LoginType;

    static {
        int[] is = new int[LoginType.values().length];
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[4] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$auth$LoginType = is;
        // Same scheme for LineApiResponseCode: ordinals 0 and 1 map to 1 and 2, and every other
        // ordinal reads 0.
        int[] is1 = new int[LineApiResponseCode.values().length];
        try {
            is1[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is1[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
