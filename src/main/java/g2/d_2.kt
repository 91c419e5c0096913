package g2

import android.graphics.Bitmap

/** glide's BitmapPool: a = get, b = put, d = getDirty, g = trimMemory, i = clearMemory. */
interface d_2 {
    fun a(width: Int, height: Int, config: Bitmap.Config): Bitmap

    fun b(bitmap: Bitmap)

    fun d(width: Int, height: Int, config: Bitmap.Config): Bitmap

    fun g(level: Int)

    fun i()
}
