package i6;

import kotlin.text.StringsKt;

/** kotlin's StringsKt, with what the files call. */
public final class j_2 {
    private j_2() {
    }

    /** indexOf(char, startIndex, ignoreCase) with kotlin's default mask: bit 4 means ignoreCase was left at false. */
    public static int V1(String text, char c, int startIndex, boolean ignoreCase, int mask) {
        return StringsKt.indexOf(text, c, startIndex, (mask & 4) == 0 && ignoreCase);
    }
}
