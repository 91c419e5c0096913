package com.google.android.material.datepicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.ui2.FilterItemListener;
import app.ui2.FilterItemView;

import com.galletor.tabioapp.item.ItemsFilterActivity;
import com.galletor.tabioapp.model.ItemFilter;

/**
 * A click listener whose kind picks its action: 3 closes the dialog it was given, 4 is the submit
 * button of the item filter screen (target ItemsFilterActivity), 9 a filter row (target FilterItemView).
 */
public final class d_2 implements View.OnClickListener {
    /**
     * Must be of the type its kind expects (DialogFragment, ItemsFilterActivity or
     * FilterItemView), or the click throws ClassCastException.
     */
    public final Object target;
    public final int kind;

    public d_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any other kind does nothing on click.
        switch (kind) {
            case 3:
                ((DialogFragment) target).dismiss();
                return;
            case 4: {
                // Hands the chosen filter back to the item list; with nothing chosen there is no filter.
                ItemsFilterActivity activity = (ItemsFilterActivity) target;
                Intent data = new Intent();
                if (activity.selectedGender != null || activity.selectedBrand != null || activity.selectedCategory != null) {
                    data.putExtra("filter", new ItemFilter(activity.selectedGender, activity.selectedBrand,
                            activity.selectedCategory));
                }
                // RESULT_OK is set either way; only the presence of the "filter" extra tells a
                // filter from none.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                return;
            }
            case 9: {
                FilterItemView row = (FilterItemView) target;
                FilterItemListener listener = row.listener;
                // A row with no listener ignores the click.
                if (listener != null) {
                    listener.onFilterItemClick(row);
                }
                return;
            }
        }
    }
}
