/*
 * Handles one DataStore message. A read calls readValue only from the initial state or from the
 * same exception state the request saw, and a read in the final state fails.
 */
package datastore

internal suspend fun DataStoreImpl.readAction(message: DataStoreMessage) {
    when (message) {
        is ReadRequest -> when (val current = state.value) {
            is ValueState -> {}
            is ExceptionState -> if (current === message.lastState) readValue()
            InitialState -> readValue()
            is FinalState -> error("Can't read in final state.")
            else -> {}
        }
        is WriteRequest -> write(message)
    }
}
