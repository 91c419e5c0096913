/*
 * Supplies the home pager's pages, one per HomeTab, so page count and order follow the enum's
 * declaration order.
 */
package x4;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.feed.FeedFragment;
import app.items.ItemListFragment;

/**
 * One page per HomeTab: a FeedFragment for the feeds, an ItemListFragment for the item lists.
 */
public final class HomePagerAdapter extends FragmentStateAdapter {

    public HomePagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public int getItemCount() {
        return HomeTab.values().length;
    }

    @Override
    public Fragment createFragment(int position) {
        // Position indexes HomeTab directly: position 2 is NEWEST, which has a sortOrder and so
        // becomes an ItemListFragment given SortOrder.NEWEST.
        HomeTab tab = HomeTab.values()[position];
        Bundle args = new Bundle();
        Fragment fragment;
        if (tab.sortOrder != null) {
            fragment = new ItemListFragment();
            args.putSerializable("ARG_ITEM_TYPE", tab.sortOrder);
        } else {
            fragment = new FeedFragment();
            args.putSerializable("ARG_FEED_TYPE", tab.feedSection);
        }
        // The tab type goes in the arguments rather than the constructor, so a fragment the system
        // recreates still finds it.
        fragment.setArguments(args);
        return fragment;
    }
}
