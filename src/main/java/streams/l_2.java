package streams;

/** okio's ForwardingTimeout: e is the timeout it stands for, which app/http1 swaps out when a body ends. */
public final class l_2 extends z_2 {
    public z_2 e;

    public l_2(z_2 delegate) {
        this.e = delegate;
    }
}
