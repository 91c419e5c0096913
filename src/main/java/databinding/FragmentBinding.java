/*
 * Inflates the feed layout, optionally into a given parent, and keeps its refresh container, list
 * and progress bar.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galletor.tabioapp.R;

/**
 * Views of R.layout.fragment_feed.
 */
public final class FragmentBinding {
    public final FrameLayout root;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final ProgressBar progress;

    /**
     * Private, so inflate is the only way to build one; the view passed in must be a FrameLayout.
     */
    private FragmentBinding(View root) {
        this.root = (FrameLayout) root;
        refreshLayout = root.findViewById(R.id.refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        progress = root.findViewById(R.id.progress);
    }

    /**
     * With attachToParent true, LayoutInflater returns parent instead of the new layout, so root
     * becomes parent, which must then be a FrameLayout.
     */
    public static FragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentBinding(inflater.inflate(R.layout.fragment_feed, parent, attachToParent));
    }
}
