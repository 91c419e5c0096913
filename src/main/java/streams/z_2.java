package streams;

/** okio's Timeout as app/http1 sees it: d is the timeout that never fires, a() clears the deadline, b() the timeout. */
public class z_2 extends Timeout {
    public static final z_2 d = new z_2();

    public z_2 a() {
        hasDeadline = false;
        return this;
    }

    public z_2 b() {
        timeoutNanos = 0;
        return this;
    }
}
