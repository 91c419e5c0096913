package a7

import java.io.IOException
import kotlin.jvm.internal.Ref

class k_2(
    name: String,
    @JvmField val f: t_2,
    @JvmField val g: Any,
    @JvmField val e: Int,
) : w6.Task(name, true) {

    // Type 0 passes the new settings to the connection listener; otherwise the new stream.
    override fun runOnce(): Long {
        // A type of 0 reports settings through connection.e.a. Any other value hands the stream to
        // connection.e.b.
        when (e) {
            0 -> {
                val connection = f
                connection.e.a(connection, (g as Ref.ObjectRef<*>).element as f0_2)
                return -1L
            }
            else -> {
                try {
                    f.e.b(g as a0_2)
                } catch (exception: IOException) {
                    val message = "Http2Connection.Listener failure for " + f.g
                    b7.m_2.i(4, message, exception)
                    try {
                        (g as a0_2).c(b_2.PROTOCOL_ERROR, exception)
                    } catch (ignored: IOException) {
                    }
                }
                return -1L
            }
        }
    }
}
