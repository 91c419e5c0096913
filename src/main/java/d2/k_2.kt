package d2

import java.security.MessageDigest

/** glide's Option.CacheKeyUpdater: adds an option's value to a cache key's digest. */
interface k_2 {
    fun c(bytes: ByteArray, value: Any, digest: MessageDigest)
}
