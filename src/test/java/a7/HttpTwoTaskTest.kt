/*
 * Runs ListenerTask directly with kind 0, which hands the settings held in a Ref to onSettings,
 * and with kind 1, which calls onStream; both runs return -1, so neither is scheduled again.
 */
package a7

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class HttpTwoTaskTest {

    @Test
    fun settingsReachTheListenerAndAFailingListenerResetsTheStream() {
        val failure = IOException("listener")
        var seen: Settings? = null
        val connection = Http2Connection(object : Http2Connection.Listener {
            override fun onSettings(connection: Http2Connection, settings: Settings) {
                seen = settings
            }

            override fun onStream(stream: Http2Stream) = throw failure
        }, "peer")
        val settings = Ref.ObjectRef<Settings>().apply { element = Settings() }
        assertEquals(-1L, ListenerTask("settings", connection, settings, 0).runOnce())
        // The same Settings object, not a copy, must reach the listener.
        assertSame(settings.element, seen)

        val stream = Http2Stream()
        // onStream throws, so the task resets the stream with PROTOCOL_ERROR and keeps the thrown
        // exception.
        assertEquals(-1L, ListenerTask("stream", connection, stream, 1).runOnce())
        assertEquals(ErrorCode.PROTOCOL_ERROR, stream.errorCode)
        assertSame(failure, stream.errorException)
    }
}
