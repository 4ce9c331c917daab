/*
 * Shows a bitmap in a full-screen, focusable popup on a black background, shifted so it sits at
 * the centre of the screen. The second constructor stores the context, anchor view and bitmap,
 * then calls init, which builds the content and displays the popup at once, so callers need no
 * separate show call.
 */
package com.norrivo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norrivo.R;
import com.norrivo.utils.ScreenUtil;

public class ImageScalePopView extends PopupWindow {

    private Context context;

    private View parent;

    private Bitmap bitmap;

    private ImageView imageView;

    public ImageScalePopView(Context context , AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageScalePopView(Context context, View parent , Bitmap bitmap) {
        super(context, null);

        this.context = context;
        this.parent = parent;
        this.bitmap = bitmap;
        init();
    }

    private void init() {

        View view = LayoutInflater.from(context).inflate(R.layout.pop_image_scale, null);
        imageView = (ImageView) view.findViewById(R.id.pop_scale_iv);
        // A null or recycled bitmap leaves the image view empty, but the popup is still shown.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
            Matrix matrix = imageView.getImageMatrix();
            // The offsets move the bitmap's centre onto the screen centre: a 1080x1920 screen and
            // a 400x300 bitmap give dx 340 and dy 810. The context must be an Activity for these
            // casts.
            int dx = ScreenUtil.getScreenWidth((Activity)context) / 2 - bitmap.getWidth() / 2;
            int dy = ScreenUtil.getScreenHeight((Activity)context) / 2 - bitmap.getHeight() / 2;
            matrix.postTranslate(dx,dy);
            imageView.setImageMatrix(matrix);
        }

        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.black));
        showAtLocation(parent, Gravity.CENTER, 0, 0);

    }
}
