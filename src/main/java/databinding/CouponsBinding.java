/*
 * Inflates the coupon list layout and keeps its refresh container, list and progress bar so they
 * are reached through fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galletor.tabioapp.R;

/**
 * The views of R.layout.activity_coupons (CouponsActivity).
 */
public final class CouponsBinding {
    public final FrameLayout root;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final RecyclerView recyclerView;
    public final ProgressBar progress;

    /**
     * Each lookup searches only this root's tree, so the same ids in other layouts do not clash.
     */
    public CouponsBinding(FrameLayout root) {
        this.root = root;
        this.swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.progress = root.findViewById(R.id.progress);
    }

    /**
     * Inflated with no parent; the root must be a FrameLayout.
     */
    public static CouponsBinding inflate(LayoutInflater inflater) {
        return new CouponsBinding((FrameLayout) inflater.inflate(R.layout.activity_coupons, null, false));
    }
}
