/*
 * Settings-style row built from an inflated layout. It holds a title with an optional icon and
 * bold face, text and numeric badges, a detail line or placeholder, dividers, and either a
 * trailing icon or a switch. Public fields hold the state, and the setters only store values, so
 * callers must call updateViews afterwards to push them into the child views. Taps on the inner
 * frame send the current title and tagText to the ValueListener, and switch toggles go to the
 * SwitchListener. Both listeners are read at event time and skipped while null.
 */
package com.galletor.tabioapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galletor.tabioapp.R;

import app.ui2.SwitchListener;
import app.ui2.ValueListener;

import androidx.core.content.ContextCompat;

/**
 * The lint check is suppressed because the main constructor takes extra parameters; layout
 * inflation goes through the two-argument constructor.
 */
@SuppressLint("ViewConstructor")
public final class ListItemView extends LinearLayout {

    public String title;
    public Integer titleIconResId;
    public String detail;
    public boolean boldTitle;
    public String detailPlaceholder;
    /**
     * Holds a color resource id, not a color value; updateViews resolves it through
     * ContextCompat.getColor only when detail is non-null.
     */
    public int detailTextColor;
    /**
     * The numeric badge is shown only when it is non-null and above zero, so 0 or a negative value
     * hides it.
     */
    public Integer badge;
    public String textBadge;
    public boolean showTopDivider;
    public boolean showBottomDivider;
    public boolean showSwitchUI;
    public ValueListener listener;
    /**
     * Extra value sent with the title to the ValueListener on tap; it is set through
     * setTag(String).
     */
    public String tagText;
    public SwitchListener switchListener;

    /**
     * Default for detailTextColor when flag bit 64 is clear.
     */
    public static final int NO_VALUE = 0;

    /**
     * Re-reads every field and applies it to the inflated children by id. The layout must already
     * be inflated, which the constructor does before its own call.
     */
    public final void updateViews() {
        // titleIcon
        ImageView titleIcon = (ImageView)findViewById(R.id.title_icon);
        Integer titleIconResId = this.titleIconResId;
        if (titleIconResId != null) {
            int resId = titleIconResId.intValue();
            titleIcon.setVisibility(VISIBLE);
            titleIcon.setImageResource(resId);
        } else {
            titleIcon.setVisibility(GONE);
        }
        // title
        TextView titleLabel = (TextView)findViewById(R.id.label);
        titleLabel.setText(this.title);
        titleLabel.setTypeface(this.boldTitle ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // textBadge
        TextView textBadgeLabel = (TextView)findViewById(R.id.badge_label1);
        String textBadge = this.textBadge;
        // Visibility depends on null only, so an empty string still shows an empty badge.
        textBadgeLabel.setVisibility(textBadge != null ? VISIBLE : GONE);
        textBadgeLabel.setText(textBadge);
        // badge
        TextView badgeLabel = (TextView)findViewById(R.id.badge_label2);
        Integer badge = this.badge;
        badgeLabel.setVisibility(badge != null && badge > 0 ? VISIBLE : GONE);
        // A null badge is written as empty text; other values go through String.valueOf, so 3
        // becomes "3".
        badgeLabel.setText(String.valueOf(badge != null ? badge : ""));
        // detail
        TextView detailLabel = (TextView)findViewById(R.id.detail_label);
        String detail = this.detail;
        // The detail takes priority over the placeholder, and the placeholder always uses
        // R.color.dates instead of detailTextColor.
        if (detail != null) {
            detailLabel.setVisibility(VISIBLE);
            detailLabel.setText(detail);
            detailLabel.setTextColor(ContextCompat.getColor(detailLabel.getContext(), this.detailTextColor));
        } else {
            String detailPlaceholder = this.detailPlaceholder;
            if (detailPlaceholder != null) {
                detailLabel.setVisibility(VISIBLE);
                detailLabel.setText(detailPlaceholder);
                detailLabel.setTextColor(ContextCompat.getColor(detailLabel.getContext(), R.color.dates));
            } else {
                detailLabel.setVisibility(GONE);
            }
        }
        // switch and rightIcon
        SwitchMaterial switchUI = (SwitchMaterial)findViewById(R.id.switch_ui);
        switchUI.setVisibility(showSwitchUI ? VISIBLE : GONE);
        ImageView rightIcon = (ImageView)findViewById(R.id.right_icon);
        // The switch and the right icon are mutually exclusive.
        rightIcon.setVisibility(showSwitchUI ? GONE : VISIBLE);
        FrameLayout self = (FrameLayout)findViewById(R.id.self);
        // With the switch shown, the inner frame stops taking clicks and focus and loses its
        // foreground, so touches on the row no longer fire the frame's click listener.
        if (rightIcon.getVisibility() == View.GONE) {
            self.setClickable(false);
            self.setFocusable(false);
            self.setForeground(null);
        }
        // dividers
        findViewById(R.id.top_divider).setVisibility(showTopDivider ? VISIBLE : GONE);
        findViewById(R.id.bottom_divider).setVisibility(showBottomDivider ? VISIBLE : GONE);
    }

    public ListItemView(
            @NonNull Context context,
            @NonNull String title,
            @Nullable Integer titleIconResId,
            boolean boldTitle,
            boolean showBottomDivider,
            @Nullable AttributeSet attrs, int defaultFlags) {
        // Bit 8192 of defaultFlags drops attrs, so no XML attributes reach the superclass.
        super(context, ((defaultFlags & 8192) != 0) ? null : attrs, 0);

        this.title = title;
        // Each flag bit swaps one argument for a default: bit 4 clears the icon, 16 forces a plain
        // title, 64 picks the primary detail color, and 1024 forces the bottom divider.
        this.titleIconResId = ((defaultFlags & 4) != 0) ? null : titleIconResId;
        this.detail = null;
        this.boldTitle = ((defaultFlags & 16) != 0) ? false : boldTitle;
        this.detailPlaceholder = null;
        this.detailTextColor = ((defaultFlags & 64) != 0) ? R.color.primary : NO_VALUE;
        this.badge = null;
        this.textBadge = null;
        this.showTopDivider = false;
        this.showBottomDivider = ((defaultFlags & 1024) != 0) ? true : showBottomDivider;
        this.showSwitchUI = false;
        this.tagText = null;

        // With attachToRoot true, the layout's children are added to this view; this must happen
        // before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.list_item_view, this, true);
        setClickable(true);
        setFocusable(true);
        ((FrameLayout)findViewById(R.id.self)).setOnClickListener(view -> {
            ValueListener listener = this.listener;
            if (listener == null) return;
            listener.onValues(this.title, this.tagText);
        });
        ((SwitchMaterial)findViewById(R.id.switch_ui)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            SwitchListener listener = this.switchListener;
            if (listener == null) return;
            listener.onCheckedChanged(isChecked);
        });
        // Applies the values just assigned to the freshly inflated children.
        updateViews();
    }

    public ListItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // 8188 has bits 4, 16, 64 and 1024 set but not 8192. Inflation therefore keeps attrs and
        // gets an empty title, no icon, a plain title, the primary detail color and a bottom
        // divider, overriding the false passed for that divider.
        this(context, "", null, false, false, attrs, 8188);
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Like the other setters, this only stores the value; call updateViews to refresh the row.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTitleIconResId() {
        return this.titleIconResId;
    }

    public void setTitleIconResId(Integer titleIconResId) {
        this.titleIconResId = titleIconResId;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean getBoldTitle() {
        return this.boldTitle;
    }

    public void setBoldTitle(boolean boldTitle) {
        this.boldTitle = boldTitle;
    }

    public String getDetailPlaceholder() {
        return this.detailPlaceholder;
    }

    public void setDetailPlaceholder(String detailPlaceholder) {
        this.detailPlaceholder = detailPlaceholder;
    }

    public int getDetailTextColor() {
        return this.detailTextColor;
    }

    public void setDetailTextColor(int detailTextColor) {
        this.detailTextColor = detailTextColor;
    }

    public Integer getBadge() {
        return this.badge;
    }

    public void setBadge(Integer badge) {
        this.badge = badge;
    }

    public String getTextBadge() {
        return this.textBadge;
    }

    public void setTextBadge(String textBadge) {
        this.textBadge = textBadge;
    }

    public boolean getShowTopDivider() {
        return this.showTopDivider;
    }

    public void setShowTopDivider(boolean showTopDivider) {
        this.showTopDivider = showTopDivider;
    }

    public boolean getShowBottomDivider() {
        return this.showBottomDivider;
    }

    public void setShowBottomDivider(boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }

    public boolean getShowSwitchUI() {
        return this.showSwitchUI;
    }

    public void setShowSwitchUI(boolean showSwitchUI) {
        this.showSwitchUI = showSwitchUI;
    }

    public ValueListener getListener() {
        return this.listener;
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

    public String getTagText() {
        return this.tagText;
    }

    /**
     * Overloads View.setTag(Object) rather than overriding it: a String argument lands in tagText,
     * and View's own tag is left unchanged.
     */
    public void setTag(String tagText) {
        this.tagText = tagText;
    }

    public SwitchListener getSwitchListener() {
        return this.switchListener;
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * Same effect as setListener, but the parameter is marked non-null.
     */
    public void setOnListItemViewListener(@NonNull ValueListener listener) {
        this.listener = listener;
    }

    public void setOnListItemViewSwitchListener(@NonNull SwitchListener listener) {
        this.switchListener = listener;
    }
}
