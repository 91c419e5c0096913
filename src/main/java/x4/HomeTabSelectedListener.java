package x4;

import com.galletor.tabioapp.home.HomeFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Keeps the selected tab as the home screen's page, so a recreated view reopens on it.
 */
public final class HomeTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final HomeFragment fragment;

    public HomeTabSelectedListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only the selected position is kept. Unselecting or reselecting a tab leaves
        // pendingTabIndex as it was.
        fragment.pendingTabIndex = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
