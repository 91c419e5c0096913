/*
 * Button that shows one fixed label while selected and its default label otherwise, and tints its
 * compound drawables to match. The constructor stores and shows defaultText. setSelected then
 * swaps the text and recolors every non-null relative drawable: white when selected, primary
 * otherwise.
 */
package com.galletor.tabioapp.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.ColorFilters;
import com.galletor.tabioapp.R;

import androidx.core.content.ContextCompat;

public final class FavoriteButton extends AppCompatButton {

    public final String defaultText;

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setText(selected ? "お気に入り店舗登録中" : defaultText);
        int textColor = ContextCompat.getColor(getContext(), selected ? R.color.white : R.color.primary);
        // Only the drawables receive the resolved color; the text color itself is left to the
        // layout or style.
        for (Drawable drawable : getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.setColorFilter(ColorFilters.create(textColor));
            }
        }
    }

    public FavoriteButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defaultText = "お気に入り店舗に登録";
        setText(defaultText);
    }
}
