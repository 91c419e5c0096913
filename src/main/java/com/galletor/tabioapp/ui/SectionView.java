/*
 * Header row that shows a title label and keeps an int section number for callers. Both public
 * constructors lead into the five-argument one. That constructor inflates the section layout, adds
 * it as a child, checks for the label, wraps both in SectionViewBinding, and writes title into the
 * label.
 */
package com.galletor.tabioapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galletor.tabioapp.R;

import i7.SectionViewBinding;

import t5.Intrinsics;

public final class SectionView extends LinearLayout {

    public final SectionViewBinding binding;

    public String title;
    /**
     * Fixed at construction; the first constructor replaces it with 0 when bit 4 of its
     * defStyleAttr argument is set.
     */
    public final int section;
    
    // Constructors
    public SectionView(
        @NonNull Context context, 
        @NonNull String title, 
        int section,
        int defStyleAttr
    ) {
        // Here defStyleAttr serves only as a flag set: bit 4 zeroes section, while 0 goes to the
        // superclass as the actual style attribute, with null attrs.
        this(
            ((defStyleAttr & 4) != 0) ? 0 : section, 
            0, 
            context,
            null,
            title
        );        
    }

    public SectionView(
        int section,
        int defStyleAttr, 
        Context context, 
        AttributeSet attrs, 
        String title
    ) {
        super(context, attrs, defStyleAttr);
        this.title = title;
        this.section = section;

        LayoutInflater binding = LayoutInflater.from(context);
        // With attachToRoot false, inflate returns the inflated root itself, which addView then
        // attaches; the label lookup and the binding both use that root.
        View inflated = binding.inflate(R.layout.section_view, this, false);
        addView(inflated);

        int resId = R.id.label;
        TextView label = (TextView)Intrinsics.findChildViewById(R.id.label, inflated);
        // A missing label fails immediately, with the resource name of R.id.label in the exception
        // message.
        if (label == null) {
            String missingId = inflated.getResources().getResourceName(resId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        SectionViewBinding viewBinding = new SectionViewBinding(
            27, (LinearLayout)inflated, 
            label);
        this.binding = viewBinding;

        ((TextView)this.binding.titleView).setText(this.title);
    }

    public SectionView(
        @NonNull Context context, 
        @Nullable AttributeSet attrs) {
        // Entry point for XML inflation: section 0, no default style, and an empty title.
        this(
            0, 
            0, 
            context, 
            attrs,
            ""
        );
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public final int getSection() {
        return this.section;
    }
}
