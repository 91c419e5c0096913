/*
 * Image button that dims itself when disabled. setEnabled keeps the platform behavior and sets
 * alpha to 1.0 when enabled and 0.3 otherwise, so a disabled icon shows at 30% opacity.
 */
package com.galletor.tabioapp.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

public final class IconButton extends AppCompatImageButton {

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.3f);
    }

    public IconButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
