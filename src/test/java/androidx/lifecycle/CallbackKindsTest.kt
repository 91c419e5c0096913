/*
 * Invokes z0_2 directly as a callback, first to feed a LiveData, then inside
 * CallbackToFutureAdapter to settle a future.
 */
package androidx.lifecycle

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/** z0_2's library kinds: 0 maps each value into a LiveData, 2 completes a future from a Deferred. */
@RunWith(RobolectricTestRunner::class)
class CallbackKindsTest {
    @Test
    fun mappedValueReachesTheLiveData() {
        val data = MutableLiveData<Any?>()
        // The function wraps the value before it is set, so "a" arrives as "<a>".
        z0_2(0, data, androidx.arch.core.util.Function<Any?, Any?> { "<$it>" }).invoke("a" as Any?)
        assertEquals("<a>", data.value)
    }

    @Test
    fun deferredOutcomeCompletesTheFuture() {
        val done = CompletableDeferred<Any?>().apply { complete("value") }
        // With a null throwable the future takes the Deferred's value; the returned string is only
        // the completer's debug tag.
        val ok = CallbackToFutureAdapter.getFuture<Any?> { z0_2(2, it, done).invoke(null as Throwable?); "ok" }
        assertEquals("value", ok.get())

        // The same completed Deferred is reused, so the outcome follows the throwable alone: a
        // plain exception fails the future, and a CancellationException cancels it.
        val failed = CallbackToFutureAdapter.getFuture<Any?> { z0_2(2, it, done).invoke(IllegalStateException("x")); "failed" }
        assertEquals("x", assertThrows(ExecutionException::class.java) { failed.get() }.cause?.message)
        val cancelled = CallbackToFutureAdapter.getFuture<Any?> { z0_2(2, it, done).invoke(CancellationException()); "cancelled" }
        assertTrue(cancelled.isCancelled)
    }
}
