/*
 * Shows a filter screen with gender, brand and category sections, each a header followed by
 * selectable rows. onCreate builds the binding from the inflated layout, sets up the toolbar,
 * attaches a click listener to the submit button and reads the current ItemFilter from the intent
 * extra "INTENT_ITEMS_FILTER". The three selected fields copy that filter, and each row starts
 * selected when its value equals the matching field, with the first row of each section standing
 * for null. addFilterSection turns one FilterGroup into a SectionView header plus one
 * FilterItemView per item, each row with its own FilterClickListener.
 */
package com.galletor.tabioapp.item;

import app.model.Brand;
import app.model.Gender;
import app.model.ProductType;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ActivityItemsFilterBinding;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.IntentCompat;

import com.google.android.material.datepicker.d_2;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.FilterGroup;
import com.galletor.tabioapp.model.ItemFilter;
import com.galletor.tabioapp.model.ItemFilterItem;
import com.galletor.tabioapp.ui.SectionView;

import java.util.ArrayList;

import app.ui.BaseActivity;

import t5.Intrinsics;

import app.ui2.FilterItemView;
import app.items.FilterClickListener;

/**
 * Screen for filtering items by gender, brand and category.
 */
public final class ItemsFilterActivity extends BaseActivity {

    /**
     * Section index of the gender section; the brand and category sections pass 1 and 2 directly,
     * so the indices follow the order in which the sections are built.
     */
    public static final int defaultFilterIndex = 0;
    /**
     * Assigned once in onCreate, after every required view has passed its null check.
     */
    public ActivityItemsFilterBinding binding;

    /**
     * Current choices copied from the incoming filter; null means no choice and selects the first
     * row of its section.
     */
    public Gender selectedGender;
    public Brand selectedBrand;
    public ProductType selectedCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_items_filter, null, false);
        // id is moved to each view just before its check, so if, say, the progress bar check
        // fails, the exception reports the progress bar's resource name.
        int id = R.id.brandSection;
        LinearLayout brandSection = (LinearLayout) Intrinsics.D(R.id.brandSection, view);
        if (brandSection != null) {
            id = R.id.categorySection;
            LinearLayout categorySection = (LinearLayout) Intrinsics.D(R.id.categorySection, view);
            if (categorySection != null) {
                id = R.id.genderSection;
                LinearLayout genderSection = (LinearLayout) Intrinsics.D(R.id.genderSection, view);
                if (genderSection != null) {
                    id = R.id.progress;
                    ProgressBar progress = (ProgressBar) Intrinsics.D(R.id.progress, view);
                    if (progress != null) {
                        id = R.id.submit_button;
                        Button submitButton = (Button) Intrinsics.D(R.id.submit_button, view);
                        if (submitButton != null) {
                            id = R.id.toolbar;
                            Toolbar toolbar = (Toolbar) Intrinsics.D(R.id.toolbar, view);
                            if (toolbar != null) {
                                // Reached only when all six checks passed; the inflated root is a
                                // ConstraintLayout and becomes the content view.
                                ConstraintLayout root = (ConstraintLayout) view;
                                // The binding starts empty and its fields are assigned one by one
                                // from the checked views.
                                ActivityItemsFilterBinding views = new ActivityItemsFilterBinding(0);
                                views.root = root;
                                views.brandSection = brandSection;
                                views.categorySection = categorySection;
                                views.genderSection = genderSection;
                                views.progress = progress;
                                views.submitButton = submitButton;
                                views.toolbar = toolbar;
                                binding = views;
                                setContentView(root);

                                // The toolbar has to be installed as the support action bar before
                                // getSupportActionBar can return it; the null check covers the
                                // case where it returns none.
                                setSupportActionBar((Toolbar) binding.toolbar);
                                ActionBar actionBar = getSupportActionBar();
                                if (actionBar != null) {
                                    actionBar.setTitle("絞り込み");
                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                    actionBar.show();
                                }

                                ((Button) binding.submitButton).setOnClickListener(new d_2(this, 4));

                                // Load existing filter
                                ItemFilter filter = IntentCompat.getParcelableExtra(getIntent(), "INTENT_ITEMS_FILTER",
                                        ItemFilter.class);
                                // A missing extra leaves all three fields null, so every section
                                // starts with its first row selected.
                                selectedGender = filter != null ? filter.gender : null;
                                // If a value matches none of the constants listed for its section,
                                // no row in that section starts selected.
                                selectedBrand = filter != null ? filter.brand : null;
                                selectedCategory = filter != null ? filter.category : null;

                                // Initialize Gender section
                                addFilterSection(
                                        (LinearLayout) binding.genderSection,
                                        new FilterGroup("性別", com.bumptech.glide.d_2.k(new ItemFilterItem[]{
                                                new ItemFilterItem("指定なし", selectedGender == null),
                                                new ItemFilterItem("レディース", selectedGender == Gender.WOMAN),
                                                new ItemFilterItem("メンズ", selectedGender == Gender.MAN),
                                                new ItemFilterItem("キッズ・ベビー", selectedGender == Gender.KIDS)
                                        })),
                                        defaultFilterIndex
                                );

                                // Initialize Brand section
                                addFilterSection(
                                        (LinearLayout) binding.brandSection,
                                        new FilterGroup("ブランド", com.bumptech.glide.d_2.k(new ItemFilterItem[]{
                                                new ItemFilterItem("指定なし", selectedBrand == null),
                                                new ItemFilterItem("Maple Row", selectedBrand == Brand.KUTSUSHITAYA),
                                                new ItemFilterItem("Lumen", selectedBrand == Brand.GALLETOR),
                                                new ItemFilterItem("Lumen Homme", selectedBrand == Brand.GALLETOR_MEN),
                                                new ItemFilterItem("LUMEN ATHLETIC", selectedBrand == Brand.GALLETOR_SPORTS),
                                                new ItemFilterItem("LUMEN STUDIO", selectedBrand == Brand.GALLETOR_LEG_LABO),
                                                new ItemFilterItem("Lumen Prestige", selectedBrand == Brand.GALLETOR_LUXE),
                                                new ItemFilterItem("Lumen Green Line", selectedBrand == Brand.GALLETOR_ECOLLECTION),
                                                new ItemFilterItem("Brisk Stride", selectedBrand == Brand.MIGHTY_SOXER),
                                                new ItemFilterItem("atelier nova", selectedBrand == Brand.MAISON_PECA)
                                        })),
                                        1
                                );

                                // Initialize Category section
                                addFilterSection(
                                        (LinearLayout) binding.categorySection,
                                        new FilterGroup("カテゴリ", com.bumptech.glide.d_2.k(new ItemFilterItem[]{
                                                new ItemFilterItem("指定なし", selectedCategory == null),
                                                new ItemFilterItem("ソックス", selectedCategory == ProductType.TYPE01),
                                                new ItemFilterItem("カバーソックス", selectedCategory == ProductType.TYPE02),
                                                new ItemFilterItem("パーツソックス", selectedCategory == ProductType.TYPE03),
                                                new ItemFilterItem("タイツ", selectedCategory == ProductType.TYPE04),
                                                new ItemFilterItem("レギンス", selectedCategory == ProductType.TYPE05),
                                                new ItemFilterItem("ストッキング", selectedCategory == ProductType.TYPE06),
                                                new ItemFilterItem("レッグウォーマー・セパレートレギンス", selectedCategory == ProductType.TYPE07),
                                                new ItemFilterItem("スーツ", selectedCategory == ProductType.TYPE08),
                                                new ItemFilterItem("スポーツ", selectedCategory == ProductType.TYPE09),
                                                new ItemFilterItem("健康(LABO)", selectedCategory == ProductType.TYPE10),
                                                new ItemFilterItem("その他", selectedCategory == ProductType.TYPE00)
                                        })),
                                        2
                                );
                                // Keeps the success path from falling through to the exception,
                                // which is reached only when a check failed.
                                return;
                            }
                        }
                    }
                }
            }
        }
        String s = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(s);
    }

    /**
     * Appends one section to container: a SectionView header with the group title and
     * sectionIndex, then one FilterItemView per item in list order, so row index i equals the
     * item's position in the group and row 0 is its first item.
     */
    public void addFilterSection(LinearLayout container, FilterGroup filterGroup, int sectionIndex) {
        SectionView titleView = new SectionView(this, filterGroup.title, sectionIndex, 24);
        titleView.setPadding(0, Intrinsics.H(23), 0, 0);
        container.addView(titleView);

        // A null item list is replaced by an empty one, so the loop below runs zero times and only
        // the header is added.
        ArrayList<ItemFilterItem> filterItems = filterGroup.filterItems != null
                ? filterGroup.filterItems
                : new ArrayList<>();

        for (int i = 0; i < filterItems.size(); i++) {
            ItemFilterItem item = filterGroup.filterItems != null
                    ? filterGroup.filterItems.get(i)
                    : null;

            // Each row takes its label and starting selected state from the item, plus its index
            // within the section.
            FilterItemView itemView = new FilterItemView(this,
                    item.label,
                    i,
                    item.selected);
            // Every row gets its own listener, built from the same container, section index and
            // activity.
            itemView.setOnFilterItemViewListener(new FilterClickListener(container, sectionIndex, this));
            container.addView(itemView);
        }
    }
}
