package streams;

/** okio's Buffer as app/http1 sees it: e is the number of bytes held, which sit in an okio Buffer. */
public final class g_2 {
    public final okio.Buffer buffer = new okio.Buffer();
    public long e;
}
