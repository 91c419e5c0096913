package app.theme;

/**
 * Abstract so it is never instantiated and only holds the static array.
 */
public abstract class ThemeAttributes {
	// Styleable array holding a single framework attribute id.
	public static final int[] attributes = { android.R.attr.orientation };
}
