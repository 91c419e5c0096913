/*
 * Draws one filled circle, centred in the layout, whose radius and opacity follow an animation
 * fraction. The setters store the radius, colour and whole-number scale that onDraw reads on every
 * frame. startRippleAnimation creates one looping ValueAnimator; each update writes mProgress and
 * asks for a redraw. Nothing is drawn until that animator exists.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The radar ripple behind the in-store button: a circle of the ripple colour that grows from the
 * ripple radius to radius × scale and fades out, over and over once started.
 */
public class RippleBackground extends RelativeLayout {
    /**
     * Length of one grow-and-fade cycle in milliseconds. The animator repeats it without end.
     */
    private static final long DURATION = 3000L;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRippleRadius;
    /**
     * End-radius multiplier. The default of 1 keeps the circle at mRippleRadius, so only the fade
     * is visible.
     */
    private int mRippleScale = 1;
    /**
     * Current cycle fraction, running from 0 at the start of a cycle to 1 at its end.
     */
    private float mProgress;
    private ValueAnimator mAnimator;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A RelativeLayout skips onDraw by default, so this flag must be cleared for the circle to
        // be painted.
        setWillNotDraw(false);
        mPaint.setColor(Color.GRAY);
    }

    public void setRippleRadius(float radius) {
        mRippleRadius = radius;
    }

    public void setRippleColor(int color) {
        mPaint.setColor(color);
    }

    public void setRippleScale(int scale) {
        mRippleScale = scale;
    }

    public void startRippleAnimation() {
        // A second call while an animator exists returns at once, so only one loop ever runs.
        if (mAnimator != null) return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) return;
        // Grows linearly from mRippleRadius to mRippleRadius × scale. For example, radius 40,
        // scale 3 and progress 0.5 give 40 × (1 + 2 × 0.5) = 80.
        float radius = mRippleRadius * (1 + (mRippleScale - 1) * mProgress);
        int color = mPaint.getColor();
        // Scales the colour's own alpha toward 0 as progress nears 1. For example, alpha 255 at
        // progress 0.25 gives 191.
        mPaint.setAlpha((int) (Color.alpha(color) * (1 - mProgress)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        // setAlpha changed the paint colour. Restoring the saved colour means the next frame fades
        // from the full alpha instead of from an already reduced one.
        mPaint.setColor(color);
    }
}
