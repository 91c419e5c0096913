package androidx.appcompat.widget;

import android.view.View;

/**
 * Views of R.layout.activity_items_filter (ItemsFilterActivity): a root, b brand section, c category
 * section, d gender section, e progress, f submit button, g toolbar.
 */
public final class k4_2 {
    public View a;
    public View b;
    public View c;
    public View d;
    public View e;
    public View f;
    public View g;

    public k4_2(int kind) {
    }
}
