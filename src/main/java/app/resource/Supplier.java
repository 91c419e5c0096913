package app.resource;

// Lightweight supplier
public interface Supplier<T> {
    /**
     * Returns a value on demand; nothing shown requires a fresh instance per call.
     */
    T get();
}
