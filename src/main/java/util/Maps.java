package util;

/**
 * Sizes for hash maps built from a known number of entries.
 */
public final class Maps {

    /** The initial capacity that holds expectedSize entries without a rehash. */
    public static int mapCapacity(int expectedSize) {
        // Below 3 the result is one more than the count, so 0 gives 1, 1 gives 2 and 2 gives 3.
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            // Divides by the 0.75 load factor so the map need not grow. For 12 entries, (int) (12
            // / 0.75 + 1.0) = 17.
            return (int) (expectedSize / 0.75f + 1.0f);
        }
        // Sizes from 1 << 30 up are capped at the largest int.
        return Integer.MAX_VALUE;
    }
}
