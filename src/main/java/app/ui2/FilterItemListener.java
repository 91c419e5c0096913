package app.ui2;

/**
 * Told when a FilterItemView row is tapped.
 */
public interface FilterItemListener {
    /**
     * Gets the tapped row itself, so one listener can serve many rows.
     */
    void onFilterItemClick(FilterItemView view);
}
