/*
 * Each onDraw paints a translucent mask in four bands around the framing rect read from the
 * CameraManager, a white border just inside the rect, and an orange laser bar that moves down
 * laserStep pixels per draw. The animation drives itself: every draw schedules the next
 * invalidation ANIMATION_DELAY ms later, covering only the frame, so it keeps running while the
 * view is drawn. Nothing is drawn until setCameraManager has been called.
 */
package com.jalbenia.commons.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the camera preview: darkens everything outside the framing rect of the
 * CameraManager, outlines the rect and runs a scan line down through it. It should cover the same
 * area as the parent of the view the framing rect was taken from.
 */
public final class ViewfinderView extends View {

    /**
     * Milliseconds between redraws, about 33 frames a second.
     */
    private static final long ANIMATION_DELAY = 30L;
    /**
     * ARGB with alpha 0x60 over black, so the preview stays visible but dimmed.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.WHITE;
    private static final int LASER_COLOR = 0xfff85c32;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes derived from screen density. At density 1.5, lines are (int) 3.0 = 3 px and
     * steps are (int) 4.5 = 4 px; max(1, …) keeps both at least one pixel on low densities.
     */
    private final int lineWidth;
    private final int laserStep;
    private CameraManager cameraManager;
    /**
     * -1 lies above any frame top, so the first draw starts the laser at frame.top.
     */
    private int laserTop = -1;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        lineWidth = Math.max(1, (int) (2 * density));
        laserStep = Math.max(1, (int) (3 * density));
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            // The activity sets the rect once its views are laid out; look again shortly.
            postInvalidateDelayed(ANIMATION_DELAY);
            return;
        }
        int width = getWidth();
        int height = getHeight();

        paint.setColor(MASK_COLOR);
        // The mask is a full-width band above, a band on each side and a full-width band below,
        // which leaves the frame's inside undarkened.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Each border bar is drawn inside the frame, so the outline does not grow the frame's
        // outer size.
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + lineWidth, paint);
        canvas.drawRect(frame.left, frame.bottom - lineWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + lineWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - lineWidth, frame.top, frame.right, frame.bottom, paint);

        // Wraps the bar back to the top. With top 100, bottom 400, a 3 px line and a 4 px step,
        // the bar is drawn at 100, 104, … 396; at 400 (> 397) it restarts at 100. It also restarts
        // when the frame has moved.
        if (laserTop < frame.top || laserTop > frame.bottom - lineWidth) {
            laserTop = frame.top;
        }
        paint.setColor(LASER_COLOR);
        // The laser spans only between the side borders.
        canvas.drawRect(frame.left + lineWidth, laserTop, frame.right - lineWidth, laserTop + lineWidth, paint);
        laserTop += laserStep;

        // Only the frame is invalidated, because the mask and border outside it do not change
        // between frames.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
