package app.ui

import logging.DebugLogger

/**
 * A failed update check is only logged; the screen goes on as it is.
 */
object UpdateCheckErrorHandler : (Throwable) -> Unit {
    /**
     * Nothing is rethrown, so a failed check never stops the user.
     */
    override fun invoke(error: Throwable) {
        DebugLogger.logError(error)
    }
}
