/*
 * The constructor sets none of the public fields, so each view stays null until something assigns
 * it.
 */
package androidx.appcompat.widget;

import android.view.View;

/**
 * Views of R.layout.activity_items_filter (ItemsFilterActivity).
 */
public final class ActivityItemsFilterBinding {
    public View root;
    public View brandSection;
    public View categorySection;
    public View genderSection;
    public View progress;
    public View submitButton;
    public View toolbar;

    public ActivityItemsFilterBinding(int kind) {
    }
}
