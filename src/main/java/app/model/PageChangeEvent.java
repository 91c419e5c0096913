package app.model;

/**
 * Asks the home screen to show the tab at page (0 news ... 4 shop).
 */
public final class PageChangeEvent {
    /**
     * Not checked here; the receiver must accept 0 to 4.
     */
    public final int page;

    public PageChangeEvent(int page) {
        this.page = page;
    }
}
