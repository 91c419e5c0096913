package app.http1;

import streams.BufferedSink;
import streams.BufferedSource;

/**
 * okhttp's Http1ExchangeCodec, with what the body streams use: the connection (b), its source (c) and
 * sink (d), and the state (e): 3 reading the response headers, 5 reading a response body, 6 closed.
 */
public final class Http1Codec {
    public final Connection b;
    public final BufferedSource c;
    public final BufferedSink d;
    public int e;

    public Http1Codec(Connection connection, BufferedSource source, BufferedSink sink) {
        this.b = connection;
        this.c = source;
        this.d = sink;
    }

    /** okhttp's RealConnection as the codec uses it: after k() no new exchange starts on it. */
    public static final class Connection {
        public boolean noNewExchanges;

        public void k() {
            noNewExchanges = true;
        }
    }
}
