package s0

/** datastore's InitializerApi: a runs transform over the stored data and keeps its result. */
interface e0_2 {
    suspend fun a(transform: g_2): Any?
}
