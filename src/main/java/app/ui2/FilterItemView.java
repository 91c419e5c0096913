/*
 * A row view with a check icon and a label showing a title, for one entry of a filter list
 * identified by its index. The constructor inflates its layout into itself, attaches a click
 * handler to the row and draws the initial state. refreshState redraws the icon and label from the
 * checked flag.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletor.tabioapp.R;

public final class FilterItemView extends LinearLayout {

    public final String title;

    public final int index;

    public boolean checked;

    public FilterItemListener listener;

    public boolean showTopDivider;

    public boolean showBottomDivider;

    public boolean showSwitchUI;

    public static final int DEFAULT_FLAGS = 0;

    public FilterItemView(Context context, String title, int index, boolean checked) {

        super(context, null, 0);

        this.title = title;
        this.index = index;
        this.checked = checked;

        this.showTopDivider = false;
        this.showBottomDivider = true;
        this.showSwitchUI = false;


        // attachToRoot is true, so the inflated views become children of this LinearLayout and
        // findViewById on this view reaches them.
        LayoutInflater.from(context).inflate(R.layout.filter_item_view, this, true);

        this.findViewById(R.id.self).setOnClickListener(new com.google.android.material.datepicker.d_2(this, 9));

        // Runs after inflation because it looks up the icon and label views.
        this.refreshState();
    }

    public final void refreshState() {
        ImageView checkIcon = this.findViewById(R.id.check_icon);
        TextView label = this.findViewById(R.id.label);

        // Checked rows get a fully opaque icon and a bold label; unchecked rows get a 0.3 alpha
        // icon and normal weight.
        checkIcon.setAlpha(this.checked ? 1.0F : 0.3F);
        label.setTypeface(this.checked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        label.setText(this.title);

    }

    public final boolean getChecked() {
        return this.checked;
    }

    public final int getIndex() {
        return this.index;
    }


    public final FilterItemListener getListener() {
        return this.listener;
    }


    public final boolean getShowBottomDivider() {
        return this.showBottomDivider;
    }


    public final boolean getShowSwitchUI() {
        return this.showSwitchUI;
    }

    public final boolean getShowTopDivider() {
        return this.showTopDivider;
    }


    public final String getTitle() {
        return this.title;
    }


    /**
     * Only stores the flag; call refreshState to redraw the icon and label.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setListener(FilterItemListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the same field as setListener.
     */
    public final void setOnFilterItemViewListener(FilterItemListener listener) {
        this.listener = listener;
    }

    public final void setShowBottomDivider(boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }

    public final void setShowSwitchUI(boolean showSwitchUI) {
        this.showSwitchUI = showSwitchUI;
    }

    public final void setShowTopDivider(boolean showTopDivider) {
        this.showTopDivider = showTopDivider;
    }
}
