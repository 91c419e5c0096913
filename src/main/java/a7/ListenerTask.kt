package a7

import okhttp3.internal.platform.Platform
import java.io.IOException
import kotlin.jvm.internal.Ref

class ListenerTask(
    name: String,
    @JvmField val connection: Http2Connection,
    @JvmField val argument: Any,
    @JvmField val kind: Int,
) : w6.Task(name, true) {

    // Type 0 passes the new settings to the connection listener; otherwise the new stream.
    override fun runOnce(): Long {
        // A type of 0 reports settings through connection.listener.onSettings. Any other value hands
        // the stream to connection.listener.onStream.
        when (kind) {
            0 -> {
                // The settings arrive wrapped in a Ref.ObjectRef; any other argument type throws
                // ClassCastException.
                connection.listener.onSettings(connection, (argument as Ref.ObjectRef<*>).element as Settings)
                return -1L
            }
            else -> {
                try {
                    connection.listener.onStream(argument as Http2Stream)
                } catch (exception: IOException) {
                    val message = "Http2Connection.Listener failure for " + connection.connectionName
                    // Logged at INFO with the connection's name, so the failing connection can be
                    // told apart.
                    Platform.get().log(message, Platform.INFO, exception)
                    // A failing close is ignored; the listener failure is already logged.
                    try {
                        (argument as Http2Stream).close(ErrorCode.PROTOCOL_ERROR, exception)
                    } catch (ignored: IOException) {
                    }
                }
                return -1L
            }
        }
    }
}
