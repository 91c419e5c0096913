/*
 * Frame layout that hands the width spec to the frame for both dimensions, so an exact 300px width
 * spec measures the view at 300x300.
 */
package com.galletor.tabioapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class GridView extends FrameLayout {

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public GridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
