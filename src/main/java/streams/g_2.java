package streams;

/** okio's Buffer under the name app/http1 uses. */
public final class g_2 extends Buffer {
}
