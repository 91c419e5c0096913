/*
 * Plain holder of the home screen's views: a tab bar inside its wrapper frame and a ViewPager2,
 * under a ConstraintLayout root. It looks nothing up itself; the caller passes every view in.
 */
package j;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;

/**
 * Views of R.layout.fragment_home.
 */
public final class FragmentHomeBinding {
    public final ConstraintLayout root;
    public final TabLayout tabBar;
    public final FrameLayout tabBarWrapper;
    public final ViewPager2 viewPager;

    public FragmentHomeBinding(ConstraintLayout root, TabLayout tabBar, FrameLayout tabBarWrapper, ViewPager2 viewPager,
            int kind) {
        this.root = root;
        this.tabBar = tabBar;
        this.tabBarWrapper = tabBarWrapper;
        this.viewPager = viewPager;
    }
}
