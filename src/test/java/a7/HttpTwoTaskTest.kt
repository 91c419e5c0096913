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
        var seen: f0_2? = null
        val connection = t_2(object : t_2.Listener {
            override fun a(connection: t_2, settings: f0_2) {
                seen = settings
            }

            override fun b(stream: a0_2) = throw failure
        }, "peer")
        val settings = Ref.ObjectRef<f0_2>().apply { element = f0_2() }
        assertEquals(-1L, k_2("settings", connection, settings, 0).runOnce())
        assertSame(settings.element, seen)

        val stream = a0_2()
        assertEquals(-1L, k_2("stream", connection, stream, 1).runOnce())
        assertEquals(b_2.PROTOCOL_ERROR, stream.errorCode)
        assertSame(failure, stream.errorException)
    }
}
