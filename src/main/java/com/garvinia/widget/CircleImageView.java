/*
 * ImageView that draws a circle instead of the usual rectangle. onDraw takes the content area
 * inside the padding and centres a circle of half its shorter side. In colour style it fills that
 * circle with mColorPaint. Otherwise it turns the drawable into a bitmap through toBitmap. A
 * BitmapShader then paints the bitmap into the circle, scaled and shifted by mShaderMatrix.
 * toBitmap reuses one offscreen bitmap across draws, so the shown image is rebuilt on every frame.
 */
package com.garvinia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to the largest circle that fits its content area, the
 * image scaled to fill the circle and centred. After setStyle it draws a plain circle of the
 * colour given by setColor instead (a ring or halo behind another view).
 */
public class CircleImageView extends ImageView {

    /**
     * A new shader over the current bitmap replaces this paint's shader on every draw.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset on every draw by setScale, so no transform carries over between frames.
     */
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * Only setStyle changes this flag, and it only sets it to true, so colour style is never
     * turned back off.
     */
    private boolean mColorStyle;
    /**
     * Offscreen copy for drawables that are not BitmapDrawables. It is reused while the drawable's
     * size stays the same.
     */
    private Bitmap mRenderBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Colour of the circle drawn after setStyle.
     */
    public void setColor(int color) {
        mColorPaint.setColor(color);
        invalidate();
    }

    /**
     * Draws the view as a filled circle of the setColor colour in place of its image.
     */
    public void setStyle() {
        mColorStyle = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, content of 100x80 gives a radius of 40, centred in the content area.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // Nothing is drawn before layout, or when the padding leaves no content area.
        if (radius <= 0) {
            return;
        }
        if (mColorStyle) {
            canvas.drawCircle(cx, cy, radius, mColorPaint);
            return;
        }
        Bitmap bitmap = toBitmap(getDrawable());
        if (bitmap == null) {
            return;
        }
        // Centre-crop: scale the bitmap so its shorter side spans the circle's diameter.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For example, with a radius of 40 and a 200x100 bitmap, scale is 80/100 = 0.8, which
        // makes the bitmap 160x80.
        mShaderMatrix.setScale(scale, scale);
        // Shifts the scaled bitmap so its centre sits on (cx, cy). In the example above, the
        // circle then shows the middle 80x80 of the 160x80 image.
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP stretches edge pixels outward, but the scaled bitmap already covers the whole
        // circle, so they do not show.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used directly, without drawing into mRenderBitmap.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The bounds ImageView gave the drawable; changing them here would invalidate the view
        // again from inside onDraw.
        Rect bounds = drawable.getBounds();
        // Empty bounds mean the drawable has no size to render, so nothing is drawn.
        if (bounds.isEmpty()) {
            return null;
        }
        // A new bitmap is allocated only when the bounds' size differs from the current one.
        if (mRenderBitmap == null || mRenderBitmap.getWidth() != bounds.width()
                || mRenderBitmap.getHeight() != bounds.height()) {
            mRenderBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        }
        // Cleared so the previous frame does not show through transparent parts of the drawable.
        mRenderBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mRenderBitmap);
        // Moves the drawable's bounds to the bitmap's origin. For example, bounds starting at
        // (10,5) draw at (0,0).
        canvas.translate(-bounds.left, -bounds.top);
        drawable.draw(canvas);
        return mRenderBitmap;
    }
}
