/*
 * Image view that clips its picture to the shape of the banner_text_bg drawable: onDraw paints the
 * mask into an offscreen layer, then draws the image into a second layer whose SRC_ATOP paint
 * keeps image pixels only where the mask already has pixels.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import io.tangerine.beaconreceiver.android.sdk.R;

public class RoundImageViewBottom extends androidx.appcompat.widget.AppCompatImageView {

    Drawable roundMask;
    Paint paint;
    Paint paintBitmap;

    Rect bounds;
    RectF boundsF;

    public RoundImageViewBottom(Context context) {
        this(context, null);
    }

    public RoundImageViewBottom(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        paintBitmap = new Paint();

        // Loaded once per view; its bounds are reset to the current view size on every draw.
        roundMask = getResources().getDrawable(R.drawable.banner_text_bg);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Relies on bounds and boundsF set by onSizeChanged; restoreToCount(layer) pops both saved
        // layers, compositing the clipped image onto the canvas.
        int layer = canvas.saveLayer(boundsF, paintBitmap, Canvas.ALL_SAVE_FLAG);
        roundMask.setBounds(bounds);
        roundMask.draw(canvas);

        canvas.saveLayer(boundsF, paint, 0);
        super.onDraw(canvas);
        canvas.restoreToCount(layer);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        bounds = new Rect(0, 0, w, h);
        boundsF = new RectF(bounds);
    }
}
