package app.ui2;

/**
 * Callback for the switch of a ListItemView row.
 */
public interface SwitchListener {

    /**
     * Only the new state is passed; the row is not named.
     */
    void onCheckedChanged(boolean isChecked);

}
