/*
 * Image view whose height is always four thirds of the offered width, so a 300px width spec gives
 * 300x400.
 */
package com.galletor.tabioapp.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public final class ItemImageView extends AppCompatImageView {

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec and super.onMeasure are skipped, and integer division truncates, so a
        // width of 301 yields a height of 401.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * 4 / 3;
        setMeasuredDimension(width, height);
    }

    public ItemImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
