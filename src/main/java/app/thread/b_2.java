package app.thread;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import streams.Buffer;
import streams.x_2;

/** okhttp's Util, with what app/http1 uses: the empty byte array and discard. */
public final class b_2 {
    public static final byte[] a_3 = new byte[0];

    private b_2() {
    }

    /** Reads the rest of source and drops it; false when that fails. */
    public static boolean g(x_2 source, TimeUnit timeUnit) {
        try {
            while (source.read(new Buffer(), 8192) != -1) {
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
