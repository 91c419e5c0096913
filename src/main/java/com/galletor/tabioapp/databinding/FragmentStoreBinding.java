/*
 * Inflates the store-detail layout R.layout.fragment_store and resolves its views by id once. The
 * constructor is private, so inflate is the only way to get a binding.
 */
package com.galletor.tabioapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.ui.FavoriteButton;

/**
 * The views of R.layout.fragment_store (StoreFragment).
 */
public final class FragmentStoreBinding {
    public final FrameLayout root;
    public final TextView nameLabel;
    public final View addressView;
    public final TextView addressLabel;
    public final TextView operationTimeLabel;
    public final TextView regularHolidayLabel;
    public final View telView;
    public final TextView telLabel;
    public final View detailView;
    public final FavoriteButton favoriteButton;
    public final ProgressBar progress;

    /**
     * Each lookup runs once here, and an id absent from the layout leaves its field null.
     */
    private FragmentStoreBinding(FrameLayout root) {
        this.root = root;
        nameLabel = root.findViewById(R.id.name_label);
        addressView = root.findViewById(R.id.address_view);
        addressLabel = root.findViewById(R.id.address_label);
        operationTimeLabel = root.findViewById(R.id.operation_time_label);
        regularHolidayLabel = root.findViewById(R.id.regular_holiday_label);
        telView = root.findViewById(R.id.tel_view);
        telLabel = root.findViewById(R.id.tel_label);
        detailView = root.findViewById(R.id.detail_view);
        favoriteButton = root.findViewById(R.id.favorite_button);
        progress = root.findViewById(R.id.progress);
    }

    public static FragmentStoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false still lets a non-null parent lend its layout params.
        // The view is then added to the parent only when asked, so the binding's root is always
        // the inflated view and never the parent.
        View root = inflater.inflate(R.layout.fragment_store, parent, false);
        // When attachToParent is true, parent must not be null.
        if (attachToParent) parent.addView(root);
        return new FragmentStoreBinding((FrameLayout) root);
    }
}
