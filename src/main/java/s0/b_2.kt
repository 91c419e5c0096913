package s0

/** datastore's CorruptionHandler: f gives the value to use when the stored data is corrupt, or throws. */
interface b_2 {
    fun f(exception: a): Any
}
