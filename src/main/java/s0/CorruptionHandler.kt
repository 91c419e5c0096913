package s0

/** datastore's CorruptionHandler: handleCorruption gives the value to use when the stored data is corrupt, or throws. */
interface CorruptionHandler {
    /**
     * The return type is Any, so the caller must cast the replacement value to its data type.
     */
    fun handleCorruption(exception: androidx.datastore.core.CorruptionException): Any
}
