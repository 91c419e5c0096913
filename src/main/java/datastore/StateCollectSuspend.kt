/*
 * Collects a DataStore's values. If none is loaded yet, it first queues a read request, then emits
 * unwrapped values from the state flow.
 */
package datastore

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun DataStoreImpl.collectState(collector: FlowCollector<Any?>) {
    val current = state.value
    // No value yet: ask for a read
    if (current !is ValueState) {
        actions.trySend(ReadRequest(current))
    }
    FlowCollectorAdapter(StateValueFlow(state, StateValueHolder(current, null))).collect(collector)
}
