package f5;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads a typeface from the app's assets once and keeps it for the next text view.
 */
public final class FontLoader {
    /**
     * A static cache kept for the whole process, keyed by asset path only.
     */
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * synchronized, so two threads asking for one path create a single Typeface. context is used
     * only on the first load. A missing asset throws, and nothing is cached.
     */
    public static synchronized Typeface loadTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
