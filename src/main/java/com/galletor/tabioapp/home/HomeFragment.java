/*
 * Shows the home screen as a TabLayout tied to a ViewPager2 whose pages come from
 * HomePagerAdapter. onCreateView inflates the layout and builds the binding, onViewCreated sets
 * the adapter, links tabs to pages and picks the first page shown, and onDestroyView drops the
 * binding. Between onStart and onStop the fragment is registered on the default EventBus. Each
 * PageChangeEvent switches pages at once when a view exists, and is also kept in pendingTabIndex
 * so a later onViewCreated opens the same page.
 */
package com.galletor.tabioapp.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.galletor.tabioapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import j.FragmentHomeBinding;

import org.greenrobot.eventbus.ThreadMode;

import app.ui.BaseFragment;

import t5.Intrinsics;

import x4.HomePagerAdapter;
import x4.HomeTab;
import x4.HomeTabSelectedListener;

import app.galletor.integration.AppCallbacks;

import app.model.PageChangeEvent;

/**
 * Hosts the home tabs in a TabLayout linked to a ViewPager2.
 */
public final class HomeFragment extends BaseFragment {

    /**
     * Page shown when no PageChangeEvent has arrived yet, which is the first page.
     */
    public static final int defaultTabIndex = 0;
    public final String[] tabTitles = new String[]{"ニュース", "特集", "新着", "ランキング", "ショップ"};
    /**
     * Last page asked for by a PageChangeEvent; null until one arrives, and never reset, so a
     * recreated view reopens that page.
     */
    public Integer pendingTabIndex = null;
    public FragmentHomeBinding binding;
    public HomePagerAdapter adapter;

    public HomeFragment() {
        // The tab values are read but not used here.
        HomeTab[] tabs = HomeTab.values();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // id is moved to each view just before its check, so the exception below names the first
        // view whose check failed.
        int id = R.id.tab_bar;
        TabLayout tabBar = (TabLayout) Intrinsics.D(R.id.tab_bar, view);
        if (tabBar != null) {
            id = R.id.tab_bar_wrapper;
            FrameLayout tabBarWrapper = (FrameLayout) Intrinsics.D(R.id.tab_bar_wrapper, view);
            if (tabBarWrapper != null) {
                id = R.id.view_pager;
                ViewPager2 viewPager = (ViewPager2) Intrinsics.D(R.id.view_pager, view);
                if (viewPager != null) {
                    binding = new FragmentHomeBinding((ConstraintLayout) view, tabBar, tabBarWrapper, viewPager, 7);
                    return binding.root;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the binding gone, onHomePageEvent knows there is no pager to move.
        binding = null;
    }

    /**
     * Switches to the requested tab, or keeps it until the view is created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomePageEvent(PageChangeEvent e) {
        // Stored before the null check so the request still applies later: page 3 received with no
        // view makes the next onViewCreated open page 3.
        pendingTabIndex = e.page;
        if (binding == null) return;
        binding.viewPager.setCurrentItem(e.page, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.tabBar.addOnTabSelectedListener(new HomeTabSelectedListener(this));

        // Set up ViewPager2 with adapter
        adapter = new HomePagerAdapter(requireActivity());
        // The adapter has to be set before the mediator below is attached, since attach builds the
        // tabs from the pager's adapter.
        binding.viewPager.setAdapter(adapter);

        // Link TabLayout with ViewPager2
        new TabLayoutMediator(binding.tabBar, binding.viewPager,
                new AppCallbacks(20)).attach();

        // Apply any pending tab switch (received before view was created)
        int targetTab = pendingTabIndex != null ? pendingTabIndex : defaultTabIndex;
        // false jumps straight to the page with no smooth scroll; with pendingTabIndex null the
        // target is page 0.
        if (binding != null) {
            binding.viewPager.setCurrentItem(targetTab, false);
        }
    }
}
