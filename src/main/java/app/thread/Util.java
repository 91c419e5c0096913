package app.thread;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import streams.Buffer;
import streams.Segment;
import streams.x_2;

/** okhttp's Util, with what app/http1 uses: discard. */
public final class Util {
    private Util() {
    }

    /** Reads the rest of source and drops it; false when that fails. */
    public static boolean discard(x_2 source, TimeUnit timeUnit) {
        try {
            // Reads one segment at a time into a fresh buffer until end of stream (-1).
            while (source.read(new Buffer(), Segment.SIZE) != -1) {
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
