package app.items;

import android.widget.LinearLayout;

import app.filter.FilterOptionListener;

import com.galletor.tabioapp.item.ItemsFilterActivity;

/**
 * Keeps the container, the option index and the activity so the filter callback can reach them
 * later.
 */
public final class FilterClickListener implements FilterOptionListener {
    public final LinearLayout container;

    public final int index;

    public final ItemsFilterActivity activity;

    public FilterClickListener(LinearLayout linearLayout, int index, ItemsFilterActivity itemsFilterActivity) {

        this.container = linearLayout;
        this.index = index;
        this.activity = itemsFilterActivity;

    }
}
