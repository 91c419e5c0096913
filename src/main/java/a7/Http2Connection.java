package a7;

import java.io.IOException;

/** okhttp's Http2Connection, with what its tasks use: the listener and the connection's name. */
public final class Http2Connection {
    public final Listener listener;
    public final String connectionName;

    /**
     * Both values are kept as given; tasks read the listener to report and the name to label log
     * messages.
     */
    public Http2Connection(Listener listener, String connectionName) {
        this.listener = listener;
        this.connectionName = connectionName;
    }

    /** Told of new settings and of each stream the peer opens. */
    public interface Listener {
        void onSettings(Http2Connection connection, Settings settings);

        /**
         * An IOException thrown here makes ListenerTask log it and close the stream with
         * PROTOCOL_ERROR.
         */
        void onStream(Http2Stream stream) throws IOException;
    }
}
