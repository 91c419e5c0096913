package app.callback;

/**
 * Told which row of a list was tapped.
 */
public interface ItemClickCallback<T> {
    /**
     * Called once per tap with that row's item.
     */
    void invoke(T item);
}
