package com.bumptech.glide;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Tint filters for button icons.
 */
public final class ColorFilters {

    /** Paints the drawable's shape in color. */
    public static ColorFilter create(int color) {
        // SRC_IN keeps the drawable's alpha and replaces its colours, so transparent parts stay
        // transparent.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
