package i7;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of R.layout.section_view: the root and its title label.
 */
public final class SectionViewBinding {
    public final LinearLayout root;
    public final TextView titleView;

    /**
     * Holds the two given views as they are; kind is not stored.
     */
    public SectionViewBinding(int kind, LinearLayout root, TextView titleView) {
        this.root = root;
        this.titleView = titleView;
    }
}
