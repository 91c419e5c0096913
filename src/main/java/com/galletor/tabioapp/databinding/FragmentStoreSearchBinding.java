/*
 * Inflates R.layout.fragment_store_search and resolves the search field, the three ListItemView
 * search rows and the progress bar by id once, holding them in final fields.
 */
package com.galletor.tabioapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.ui.ListItemView;

/**
 * The views of R.layout.fragment_store_search (StoreSearchFragment).
 */
public final class FragmentStoreSearchBinding {
    public final FrameLayout root;
    public final View focusContainer;
    public final EditText searchField;
    public final ListItemView nearbySearchView;
    public final ListItemView areaSearchView;
    public final ListItemView brandSearchView;
    public final ProgressBar progress;

    /**
     * The root arrives already cast, so a layout whose root is not a FrameLayout fails in inflate,
     * before any lookup.
     */
    private FragmentStoreSearchBinding(FrameLayout root) {
        this.root = root;
        focusContainer = root.findViewById(R.id.focus_container);
        searchField = root.findViewById(R.id.search_field);
        nearbySearchView = root.findViewById(R.id.nearby_search_view);
        areaSearchView = root.findViewById(R.id.area_search_view);
        brandSearchView = root.findViewById(R.id.brand_search_view);
        progress = root.findViewById(R.id.progress);
    }

    public static FragmentStoreSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached, then added to parent only on request. The returned root
        // is the inflated view in either case, and asking for attachment needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_store_search, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentStoreSearchBinding((FrameLayout) root);
    }
}
