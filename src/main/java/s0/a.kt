package s0

/** datastore's CorruptionException. */
typealias a = androidx.datastore.core.CorruptionException
