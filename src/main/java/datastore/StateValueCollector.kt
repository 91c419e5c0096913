/*
 * A collector that unwraps DataStore states. Value states go to the delegate, while exception and
 * final states rethrow their stored exceptions, which ends the collection.
 */
package datastore

import kotlinx.coroutines.flow.FlowCollector

internal class StateValueCollector (
    private val delegate: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A value that is not a State makes this cast throw ClassCastException.
        when (val state = value as State) {
            is ExceptionState -> throw state.exception
            is FinalState -> throw state.finalException
            is ValueState -> delegate.emit(state.value)
            is InitialState -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
        }
    }
}
