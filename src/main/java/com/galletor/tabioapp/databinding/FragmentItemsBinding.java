/*
 * Inflates R.layout.fragment_items and resolves its child views by id once. Callers then use the
 * final fields instead of repeated findViewById calls.
 */
package com.galletor.tabioapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.ui.FilterButton;
import com.galletor.tabioapp.ui.NotFoundView;

/**
 * Views of R.layout.fragment_items.
 */
public final class FragmentItemsBinding {
    public final FrameLayout root;
    public final ProgressBar progress;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final NotFoundView notFoundView;
    public final FilterButton filterButton;

    private FragmentItemsBinding(View root) {
        // The layout's root must be a FrameLayout; any other root makes this cast throw
        // ClassCastException.
        this.root = (FrameLayout) root;
        // findViewById leaves a field null when the layout has no view with that id.
        progress = root.findViewById(R.id.progress);
        recyclerView = root.findViewById(R.id.recycler_view);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        notFoundView = root.findViewById(R.id.not_found_view);
        filterButton = root.findViewById(R.id.filter_button);
    }

    public static FragmentItemsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // All three arguments go unchanged to LayoutInflater.inflate, and a non-null parent also
        // supplies the root's layout params.
        return new FragmentItemsBinding(inflater.inflate(R.layout.fragment_items, parent, attachToParent));
    }
}
