package streams;

/** okio's ForwardingTimeout: delegate is the timeout it stands for, which app/http1 swaps out when a body ends. */
public final class ForwardingTimeout extends Timeout {
    /**
     * Can be reassigned; this object's own timeoutNanos and deadline stay separate from
     * delegate's.
     */
    public Timeout delegate;

    public ForwardingTimeout(Timeout delegate) {
        this.delegate = delegate;
    }
}
