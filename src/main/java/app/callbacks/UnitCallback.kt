package app.callbacks

import api.Event

// Callback that ignores the event it receives.
object UnitCallback : (Event) -> Unit {
    /**
     * Empty body, so callers can pass this where a handler is required.
     */
    override fun invoke(it: Event) {
    }
}
