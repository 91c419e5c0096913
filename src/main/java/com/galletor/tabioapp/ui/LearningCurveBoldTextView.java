/*
 * Text view that replaces its typeface with the bold font FontLoader returns for the path below,
 * overriding any typeface set by attributes.
 */
package com.galletor.tabioapp.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import f5.FontLoader;

public final class LearningCurveBoldTextView extends AppCompatTextView {

    public LearningCurveBoldTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passing 0 as defStyleAttr means the theme's default text view style is not applied; only
        // attrs are.
        super(context, attrs, 0);
        setTypeface(FontLoader.loadTypeface(getContext(), "fonts/learning_curve_bold_ot_tt.ttf"));
    }
}
