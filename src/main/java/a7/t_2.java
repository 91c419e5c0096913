package a7;

import java.io.IOException;

/** okhttp's Http2Connection, with what its tasks use: the listener (e) and the connection's name (g). */
public final class t_2 {
    public final Listener e;
    public final String g;

    public t_2(Listener listener, String name) {
        this.e = listener;
        this.g = name;
    }

    /** Told of new settings (a) and of each stream the peer opens (b). */
    public interface Listener {
        void a(t_2 connection, f0_2 settings);

        void b(a0_2 stream) throws IOException;
    }
}
