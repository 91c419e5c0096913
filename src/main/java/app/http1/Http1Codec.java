package app.http1;

import streams.BufferedSink;
import streams.BufferedSource;

/**
 * okhttp's Http1ExchangeCodec, with what the body streams use: the connection, its source and sink,
 * and the state: 3 reading the response headers, 5 reading a response body, 6 closed.
 */
public final class Http1Codec {
    public final Connection connection;
    public final BufferedSource source;
    public final BufferedSink sink;
    /**
     * 0 until set; body streams read and set it (3, 5 and 6 as in the class comment).
     */
    public int state;

    public Http1Codec(Connection connection, BufferedSource source, BufferedSink sink) {
        this.connection = connection;
        this.source = source;
        this.sink = sink;
    }

    /** okhttp's RealConnection as the codec uses it: after noNewExchanges() no new exchange starts on it. */
    public static final class Connection {
        public boolean noNewExchanges;

        public void noNewExchanges() {
            // One way: nothing here sets it back to false.
            noNewExchanges = true;
        }
    }
}
