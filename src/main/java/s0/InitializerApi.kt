package s0

/** datastore's InitializerApi: updateData runs transform over the stored data and keeps its result. */
interface InitializerApi {
    /**
     * Suspends the caller; the result is a nullable Any that the caller must cast.
     */
    suspend fun updateData(transform: MigrationTransform): Any?
}
