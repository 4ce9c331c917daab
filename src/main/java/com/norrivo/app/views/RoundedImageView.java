/*
 * Clips the drawing of the image to a rounded rectangle inside the padding. The path and rectangle
 * are rebuilt on every draw from the current size, so a resize needs no extra call.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to a rectangle with rounded corners of the radius given by
 * setCornerRadius; with no radius it draws as a plain ImageView.
 */
public class RoundedImageView extends ImageView {

    /**
     * Reused on every draw, so onDraw makes no allocations.
     */
    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();
    private float mCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Corner radius in pixels.
     */
    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        // Redraws with the new radius.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of zero or less skips clipping entirely.
        if (mCornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The clip follows the content area. For example, a 100 by 100 view with 5 padding clips
        // to the rectangle (5, 5, 95, 95).
        mClipRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Save and restore keep the clip from applying to anything drawn on this canvas
        // afterwards.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
