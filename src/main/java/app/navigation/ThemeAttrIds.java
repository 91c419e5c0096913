/*
 * Groups Android attribute ids into three arrays. The number beside each entry is its position
 * within its own array.
 */
package app.navigation;

import com.galletor.tabioapp.R;

public abstract class ThemeAttrIds {
    public final static int[] styleAttrs = {
            android.R.attr.name, // 0
            R.attr.bottomNavigationStyle, // 1
            R.attr.navigationRailStyle, // 2
            R.attr.navigationViewStyle, // 3
            R.attr.shapeAppearance // 4
    };
    public final static int[] spinnerAttrs = {
            R.attr.popupTheme // 0
    };
    public final static int[] colorAttrs = {
            R.attr.colorSurface // 0
    };
}
