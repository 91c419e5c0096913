package app.resource;

// Tracks whether a resource was released
public final class ReleasableHandle {
    /**
     * Volatile so a release on one thread is seen by checks on another.
     */
    public volatile boolean released;

    /**
     * Throws IllegalStateException once released is true; does nothing otherwise.
     */
    public final void ensureNotReleased() {
        if (released) {
            throw new IllegalStateException("Already released");
        }
    }
}
