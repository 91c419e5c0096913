/*
 * Drives DataStoreImpl with plain lambdas that read and write a backing value, and with a scope on
 * the default dispatcher. The first test shows how the data flow handles reads: a failed read
 * reaches the collector, the next collection reads again, and later collections reuse the value.
 * The second test sends write requests on the actions channel, each answered through its ack. It
 * covers a write sent before any read and a transform that throws.
 */
package datastore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class DataStoreImplTest {

    @Test
    fun dataIsReadOnceAndAReadFailureReachesTheCollector() = runBlocking {
        var reads = 0
        val scope = CoroutineScope(Dispatchers.Default)
        // The read lambda counts its calls: the first throws and the second returns "value 2". So
        // reads equal to 2 at the end shows the third collection did not read again.
        val store = DataStoreImpl({ if (++reads == 1) throw IOException("disk") else "value $reads" }, {}, scope)
        try {
            store.data.first()
            fail()
        } catch (e: IOException) {
            assertEquals("disk", e.message)
        }
        assertEquals("value 2", store.data.first())
        assertEquals("value 2", store.data.first())
        assertEquals(2, reads)
        // Cancelling the scope ends any coroutines launched in it, so none outlive the test.
        scope.cancel()
    }

    @Test
    fun aWriteBeforeAnyReadIsStoredAndAFailedTransformFailsOnlyItself() = runBlocking {
        var file: Any? = "old"
        val scope = CoroutineScope(Dispatchers.Default)
        val store = DataStoreImpl({ file }, { file = it }, scope)
        val write = WriteRequest({ "$it, new" })
        // No collection has happened yet; the write still starts from the stored "old" and stores
        // "old, new".
        store.actions.send(write)
        assertEquals("old, new", write.ack.await())
        val failing = WriteRequest({ throw IOException("full") })
        store.actions.send(failing)
        try {
            // A throwing transform completes only its own ack with the exception, and the channel
            // keeps taking requests.
            failing.ack.await()
            fail()
        } catch (e: IOException) {
            assertEquals("full", e.message)
        }
        val last = WriteRequest({ "$it, last" })
        store.actions.send(last)
        last.ack.await()
        // A second store over the same backing variable reads it fresh. This shows the failed
        // write left "old, new" in place and the last write appended to it.
        assertEquals("old, new, last", DataStoreImpl({ file }, {}, scope).data.first())
        scope.cancel()
    }
}
