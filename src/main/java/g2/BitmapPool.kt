package g2

import android.graphics.Bitmap

/** glide's BitmapPool, with the members the adapter in a7.d0_2 implements. */
interface BitmapPool {
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap

    fun put(bitmap: Bitmap)

    /**
     * Unlike get, the bitmap may keep old pixels, so the caller must draw over all of it.
     */
    fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap

    /**
     * level is an Android trim-memory level.
     */
    fun trimMemory(level: Int)

    fun clearMemory()
}
