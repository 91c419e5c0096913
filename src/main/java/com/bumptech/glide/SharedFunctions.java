/*
 * Checks that offset and byteCount describe a range inside size bytes.
 */
package com.bumptech.glide;

/** okio's checkOffsetAndCount under the name these files use. */
public final class SharedFunctions {
    private SharedFunctions() {
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // The OR is negative if either value is; subtracting avoids overflow; size 10, offset 8,
        // byteCount 3 throws.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }
}
