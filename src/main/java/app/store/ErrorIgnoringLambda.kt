package app.store

// Accepts an error and does nothing with it.
object ErrorIgnoringLambda : (Throwable) -> Unit {
    /**
     * Used where an error callback is required but failures are meant to be dropped.
     */
    override fun invoke(error: Throwable) {}
}
