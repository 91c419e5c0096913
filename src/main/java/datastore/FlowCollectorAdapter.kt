/*
 * A Flow that either unwraps the values of a state flow or runs a collecting block, depending on
 * which constructor built it.
 */
package datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

internal class FlowCollectorAdapter
private constructor(val kind: Int, val source: Any) : Flow<Any?> {

    constructor(flow: Flow<Any?>) : this(0, flow)
    constructor(block: suspend (FlowCollector<Any?>) -> Unit) : this(1, block)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            // Each state passes through StateValueCollector, so the collector gets plain values,
            // and error or final states are thrown.
            0 -> (source as Flow<Any?>).collect(StateValueCollector(collector))
            // Runs the block through a safe collector that is released afterwards
            else -> flow(source as suspend FlowCollector<Any?>.() -> Unit).collect(collector)
        }
    }
}
