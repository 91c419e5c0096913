package app.resource;

// Exposes a handle that tracks release state
public interface ReleasableProvider {
    /**
     * Hands out a handle whose released flag callers check before use.
     */
    ReleasableHandle acquire();
}
