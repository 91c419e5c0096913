package app.items;

import android.widget.LinearLayout;

import app.model.Brand;
import app.model.Gender;
import app.model.ProductType;
import app.ui2.FilterItemListener;
import app.ui2.FilterItemView;

import com.galletor.tabioapp.item.ItemsFilterActivity;

/**
 * Keeps the container, the option index and the activity so the filter callback can reach them
 * later.
 */
public final class FilterClickListener implements FilterItemListener {
    public final LinearLayout container;

    public final int index;

    public final ItemsFilterActivity activity;

    public FilterClickListener(LinearLayout linearLayout, int index, ItemsFilterActivity itemsFilterActivity) {

        this.container = linearLayout;
        this.index = index;
        this.activity = itemsFilterActivity;

    }

    /**
     * Checks the tapped row alone in its section and keeps its choice in the activity; row 0 of
     * every section is "指定なし" (no choice).
     */
    @Override
    public void onFilterItemClick(FilterItemView view) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof FilterItemView) {
                FilterItemView row = (FilterItemView) container.getChildAt(i);
                row.setChecked(row == view);
                row.refreshState();
            }
        }
        int row = view.getIndex();
        if (index == 0) {
            activity.selectedGender = row == 0 ? null : new Gender[]{Gender.WOMAN, Gender.MAN, Gender.KIDS}[row - 1];
        } else if (index == 1) {
            activity.selectedBrand = row == 0 ? null : Brand.values()[row - 1];
        } else {
            // The rows list TYPE01 to TYPE10, then TYPE00 ("その他") last.
            activity.selectedCategory = row == 0 ? null : ProductType.values()[row % ProductType.values().length];
        }
    }
}
