/*
 * Inflates R.layout.fragment_stores and resolves its views once into final fields. The private
 * constructor leaves inflate as the only way to build one.
 */
package com.galletor.tabioapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.ui.NotFoundView;

/**
 * The views of R.layout.fragment_stores (StoresFragment).
 */
public final class FragmentStoresBinding {
    public final FrameLayout root;
    public final SwipeRefreshLayout swipeRefresh;
    /**
     * Held only as a View, so any typed access needs a cast by the caller.
     */
    public final View mapFragment;
    public final LinearLayout content;
    public final View locationRequestView;
    public final Button locationSettingButton;
    public final NotFoundView notFoundView;
    public final ProgressBar progress;

    /**
     * Lookups run once here, and a missing id leaves its field null. The cast in inflate requires
     * a FrameLayout root.
     */
    private FragmentStoresBinding(FrameLayout root) {
        this.root = root;
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        mapFragment = root.findViewById(R.id.map_fragment);
        content = root.findViewById(R.id.content);
        locationRequestView = root.findViewById(R.id.location_request_view);
        locationSettingButton = root.findViewById(R.id.location_setting_button);
        notFoundView = root.findViewById(R.id.not_found_view);
        progress = root.findViewById(R.id.progress);
    }

    public static FragmentStoresBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached, so a non-null parent only lends layout params. addView
        // then attaches it when attachToParent is true, and the returned root is the inflated view
        // either way.
        View root = inflater.inflate(R.layout.fragment_stores, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentStoresBinding((FrameLayout) root);
    }
}
