package datastore

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/** datastore's state of the data: not read yet, a value, a failed read, or closed for good. */
internal sealed class State

internal object InitialState : State()

internal class ValueState(val value: Any?) : State()

internal class ExceptionState(val exception: Throwable) : State()

internal class FinalState(val finalException: Throwable) : State()

/** datastore's messages to its actor: read again after lastState, or write. */
internal sealed class DataStoreMessage

internal class ReadRequest(val lastState: State) : DataStoreMessage()

/** A write: the transform of the current value; ack completes with the new value or the write's failure. */
internal class WriteRequest(val transform: suspend (Any?) -> Any?, val ack: CompletableDeferred<Any?> = CompletableDeferred()) : DataStoreMessage()

/**
 * datastore's SingleProcessDataStore over a read and a write function (its serializer and file): data asks
 * its actor for a read when no value is there yet, then follows the state; one coroutine in scope handles
 * the messages in order.
 */
internal class DataStoreImpl(private val read: suspend () -> Any?, private val writeData: suspend (Any?) -> Unit, scope: CoroutineScope) {
    /**
     * Starts as InitialState until a read or a write replaces it.
     */
    val state = MutableStateFlow<State>(InitialState)
    /**
     * The channel is unlimited, so sending a message never suspends or fails for capacity while
     * the actor is busy.
     */
    val actions = Channel<DataStoreMessage>(Channel.UNLIMITED)

    val data: Flow<Any?> = FlowCollectorAdapter { collector -> collectState(collector) }

    init {
        // One coroutine takes the messages one at a time in sending order, so no two are handled
        // at once.
        scope.launch {
            for (message in actions) {
                readAction(message)
            }
        }
    }

    suspend fun readValue() {
        // readValue never throws. A failed read is kept as ExceptionState for collectors and the
        // next write.
        state.value = try {
            ValueState(read())
        } catch (e: Throwable) {
            ExceptionState(e)
        }
    }

    /** Reads first when no value is there; a failed read or transform fails this write alone. */
    suspend fun write(request: WriteRequest) {
        // Any failure completes ack exceptionally, so write itself returns normally and the actor
        // loop goes on.
        request.ack.completeWith(runCatching {
            // A write after a failed read retries the read first.
            if (state.value is InitialState || state.value is ExceptionState) readValue()
            when (val current = state.value) {
                is ValueState -> request.transform(current.value).also {
                    // A transform that returns an equal value writes nothing and sets no new
                    // state, so collectors see no emission.
                    if (it != current.value) {
                        // The data is written before the state changes, so a failed write leaves
                        // the old value and fails only the ack.
                        writeData(it)
                        state.value = ValueState(it)
                    }
                }
                is ExceptionState -> throw current.exception
                is FinalState -> throw current.finalException
                else -> error("Not read.")
            }
        })
    }
}

/** The states from the one a collector first saw: that one is skipped while it is unread or failed. */
internal class StateValueFlow(state: StateFlow<State>, holder: StateValueHolder) :
    Flow<Any?> by state.dropWhile({ holder.skips(it) })

/** Remembers the state a collector first saw. */
internal class StateValueHolder(private val first: State, continuation: Continuation<*>?) {
    // When the first state seen was a value or final, nothing is skipped. Otherwise that same
    // state object, by identity, is skipped until another one arrives.
    fun skips(state: State): Boolean =
        if (first is ValueState || first is FinalState) false else state === first
}
