package s0

import androidx.datastore.core.DataMigration
import kotlin.coroutines.Continuation

/**
 * datastore's runMigrations step: runs each migration that asks for it over the data, in order, and
 * adds its clean-up to cleanUps.
 */
class MigrationTransform(
    private val migrations: List<*>,
    private val cleanUps: ArrayList<suspend () -> Unit>,
    continuation: Continuation<*>?,
) {
    /**
     * Runs migrations in list order, each on the previous one's output; a declining migration
     * leaves the data unchanged and adds no clean-up.
     */
    suspend operator fun invoke(data: Any?): Any? {
        var current = data
        for (item in migrations) {
            @Suppress("UNCHECKED_CAST")
            val migration = item as DataMigration<Any?>
            if (migration.shouldMigrate(current)) {
                // Queued before migrate runs, so the clean-up is recorded even when migrate
                // throws.
                cleanUps.add { migration.cleanUp() }
                current = migration.migrate(current)
            }
        }
        return current
    }
}
