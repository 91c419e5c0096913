package events;

/**
 * Asks the main screen to show the bottom navigation tab at position id.
 */
public final class MainEvent {
    /**
     * No range check is done here; the receiver gets whatever position was given.
     */
    public final int id;

    public MainEvent(int id) {
        this.id = id;
    }
}
