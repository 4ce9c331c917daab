/*
 * Wraps an image view and a progress spinner in an inflated container and loads images into the
 * view by URI through Universal Image Loader. Every constructor ends in init, which sizes the
 * spinner, applies styled attributes and shows the spinner. displayImage stores the caller's
 * listeners and starts a load. A private inner listener turns library callbacks into this class's
 * own listener interfaces: it toggles the spinner, can resize the layout to the image's aspect
 * ratio, and fades in a URI the first time it is shown. The spinner sizes and the list of
 * displayed URIs are static, so every instance shares them.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norrivo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DxlImageLayout extends FrameLayout {

    /**
     * Container background until a styled drawable or setLoadingBackground replaces it.
     */
    private static final int defaultBg = Color.parseColor("#fafafa");

    /**
     * Passed to every load: bitmaps are cached on disk and decoded as RGB_565, two bytes per pixel
     * instead of four for ARGB_8888.
     */
    private static final DisplayImageOptions innerImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    private ImageView mImageView;

    private ProgressBar mLoadingView;

    private FrameLayout mContainer;

    /**
     * Replaced on every displayImage call, even when no new load starts, so callbacks from a load
     * still in flight reach the newest listener.
     */
    private ImageLoadingListener outerImageLoadingListener;

    private ImageLoadingProgressListener outerImageLoadingProgressListener;

    /** 图片是否展示过 */
    private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Indexed by the integer scaleType attribute; for example, a value of 6 selects CENTER_CROP.
     */
    private static final ImageView.ScaleType[] sScaleTypeArray = { ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE };

    /**
     * Spinner edge in pixels for SMALL (26dp) and BIG (50dp), computed on the first init; at
     * density 2.0 they become 52 and 100.
     */
    private static int mSmallSize;

    private static int mBigSize;

    /**
     * When true, a completed load changes the layout height to keep the bitmap's aspect ratio at
     * the image view's measured width.
     */
    private boolean mAdjustToImage;

    public enum LoadStyle {
        SMALL, BIG
    };

    public DxlImageLayout(Context context) {
        super(context);
        init(context, null, null);
    }

    /**
     * The given view replaces the image view from the inflated layout.
     */
    public DxlImageLayout(Context context, ImageView imageView) {
        this(context, null, imageView);
    }

    public DxlImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DxlImageLayout(Context context, AttributeSet attrs, ImageView imageView) {
        this(context, attrs, 0, imageView);
    }

    public DxlImageLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null);
    }

    public DxlImageLayout(Context context, AttributeSet attrs, int defStyle, ImageView imageView) {
        super(context, attrs, defStyle);
        init(context, imageView, attrs);
    }

    /**
     * Inflation must come before the findViewById calls, and setImageView before the attribute
     * block, so scaleType and radius reach the replacement view. The cast on image_view requires
     * the inflated layout to hold a RoundedImageView.
     */
    private void init(Context context, ImageView imageView, AttributeSet attrs) {
        if (mSmallSize <= 0 || mBigSize <= 0) {
            mSmallSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources()
                    .getDisplayMetrics());
            mBigSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                    .getDisplayMetrics());
        }

        LayoutInflater.from(context).inflate(R.layout.dxl_image_layout, this);

        mContainer = (FrameLayout) findViewById(R.id.container);
        mContainer.setBackgroundColor(defaultBg);
        mImageView = (RoundedImageView) findViewById(R.id.image_view);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_view);

        if (imageView != null) {
            setImageView(imageView);
        }

        // Small is the default even without attributes; a loadStyle attribute overrides it below.
        setLoadViewSize(mSmallSize);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DxlImageLayout);

            // Styleable entries are read by position: 0 scaleType, 1 adjust flag, 2 background, 3
            // loadStyle, 4 corner radius.
            int index = a.getInt(0, -1);// Default scaleType value is -1 (scale type left unchanged)
            if (index >= 0 && index < sScaleTypeArray.length) {
                mImageView.setScaleType(sScaleTypeArray[index]);
            }

            // A missing, zero or negative radius leaves the corners alone, and a replacement view
            // that is not a RoundedImageView ignores the radius.
            float radius = a.getDimensionPixelSize(4, -1);// Default radius value is -1
            if (radius > 0 && mImageView instanceof RoundedImageView) {
                ((RoundedImageView) mImageView).setCornerRadius(radius);
            }

            mAdjustToImage = a.getBoolean(1, false);

            Drawable bg = a.getDrawable(2);
            if (bg != null) {
                mContainer.setBackgroundDrawable(bg);
            }

            // Any value other than BIG's ordinal, 1, falls back to the small spinner.
            index = a.getInt(3, LoadStyle.SMALL.ordinal());// Default loadStyle value is 0(LoadStyle.SMALL)
            if (index == LoadStyle.BIG.ordinal()) {
                setLoadViewSize(mBigSize);
            } else {
                setLoadViewSize(mSmallSize);
            }
            // Returns the TypedArray for reuse, so it must follow the last read.
            a.recycle();
        }

        // The spinner shows from construction until a load completes, fails or is cancelled.
        startLoading();
    }

    public void displayImage(String uri) {
        displayImage(uri, null, null);
    }

    /**
     * Like the one-argument form, this passes null for the listeners it lacks, clearing those set
     * by an earlier call.
     */
    public void displayImage(String uri, ImageLoadingListener listener) {
        displayImage(uri, listener, null);
    }

    /**
     * Shares the layout's monitor with setImageView and getImageView. The uri must not be null.
     * Calling displayImage("a") twice only swaps the listeners the second time.
     */
    public synchronized void displayImage(String uri, ImageLoadingListener listener,
            ImageLoadingProgressListener progressListener) {
        this.outerImageLoadingListener = listener;
        this.outerImageLoadingProgressListener = progressListener;
        // The tag holds the last requested URI until its load fails, so asking again for the same URI starts no new
        // load and keeps the current bitmap. The tag is set before the request starts.
        if (!uri.equals(mImageView.getTag())) {
            mImageView.setTag(uri);
            ImageLoader.getInstance().displayImage(uri, mImageView, innerImageOptions, innerImageLoadingListener,
                    innerImageLoadingProgressListener);
        }
    }

    private void startLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Writes into the spinner's existing layout params.
     */
    private void setLoadViewSize(int size) {
        mLoadingView.getLayoutParams().width = size;
        mLoadingView.getLayoutParams().height = size;
    }

    public void setLoadingBackground(Drawable bg) {
        mContainer.setBackgroundDrawable(bg);
    }

    /**
     * A null style leaves the spinner size unchanged.
     */
    public void setLoadStyle(LoadStyle style) {
        if (LoadStyle.SMALL == style) {
            setLoadViewSize(mSmallSize);
        } else if (LoadStyle.BIG == style) {
            setLoadViewSize(mBigSize);
        }
    }

    /**
     * The new view goes in at index 0, below the spinner. It starts without the old view's tag, so
     * the next displayImage call loads even a URI that was already shown. A null argument is
     * ignored.
     */
    public synchronized void setImageView(ImageView imageView) {
        if (imageView != null) {
            mContainer.removeView(mImageView);
            mContainer.addView(imageView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            mImageView = imageView;
        }
    }

    public synchronized ImageView getImageView() {
        return mImageView;
    }

    /**
     * Sets/Overrides the layout size of DxlImageLayout
     * @param mWidth layout width
     * @param mHeight layout height
     */
    public void setLayoutSize(int mWidth, int mHeight) {
        // If either size is not positive, neither dimension changes.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (mWidth > 0 && mHeight > 0) {
            params.width = mWidth;
            params.height = mHeight;
        }
    }

    /**
     * Receives the library's callbacks for this layout's requests and forwards each one to the
     * caller's listener.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener innerImageLoadingListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Clears the previous bitmap so a stale image is not shown while the new one loads.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            }
            startLoading();
            if (outerImageLoadingListener != null) {
                outerImageLoadingListener.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            // Reacts only if the failed URI is still the current request. Clearing the tag lets
            // the same URI be requested again. The caller receives UNKNOWN in place of the
            // library's failure type, with only the cause kept.
            if (imageUri.equals(mImageView.getTag())) {
                stopLoading();
                mImageView.setTag(null);
            }
            if (outerImageLoadingListener != null) {
                outerImageLoadingListener.onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.UNKNOWN,
                        failReason.getCause()));
            }
        }

        @Override
        public synchronized void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The spinner is hidden without the tag check used in the fail and cancel paths.
            stopLoading();

            if (mAdjustToImage) {
                int iW = mImageView.getMeasuredWidth();
                int iH = mImageView.getMeasuredHeight();
                if ((iW != loadedImage.getWidth() || iH != loadedImage.getHeight()) && loadedImage.getWidth() > 0
                        && loadedImage.getHeight() > 0) {
                    // With the view measured at 400x300 and an 800x1000 bitmap, ratio is 2.0 and
                    // iH is 500, so the layout becomes 400x500.
                    double ratio = (double) loadedImage.getWidth() / iW;
                    iH = (int) (loadedImage.getHeight() / ratio);
                    setLayoutSize(iW, iH);
                }
            }

            if (loadedImage != null && view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // The shared list is only ever added to, so each distinct URI fades in over 600 ms
                // once per process, whichever instance shows it.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 600);
                    displayedImages.add(imageUri);
                }
            }
            if (outerImageLoadingListener != null) {
                outerImageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled load keeps its tag, so asking again for the same URI starts no new load.
            if (imageUri.equals(mImageView.getTag())) {
                stopLoading();
            }
            if (outerImageLoadingListener != null) {
                outerImageLoadingListener.onLoadingCancelled(imageUri, view);
            }
        }
    };

    /**
     * Forwards progress counts to the caller's listener unchanged.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener innerImageLoadingProgressListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            if (outerImageLoadingProgressListener != null) {
                outerImageLoadingProgressListener.onProgressUpdate(imageUri, view, current, total);
            }
        }

    };

    public interface ImageLoadingProgressListener {

        void onProgressUpdate(String imageUri, View view, int current, int total);
    }

    /**
     * Matches the library's listener, but reports failures with this class's own FailReason.
     */
    public interface ImageLoadingListener {

        void onLoadingStarted(String imageUri, View view);

        void onLoadingFailed(String imageUri, View view, FailReason failReason);

        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

        void onLoadingCancelled(String imageUri, View view);
    }

    /**
     * Empty implementations, so callers override only the callbacks they need.
     */
    public static class SimpleImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Failure description handed to callers; the inner listener always builds it with type
     * UNKNOWN.
     */
    public static class FailReason {

        /** Failure type **/
        private final FailType type;

        /** Exceptions thrown during image loading */
        private final Throwable cause;

        public FailReason(FailType type, Throwable cause) {
            this.type = type;
            this.cause = cause;
        }

        public FailType getType() {
            return type;
        }

        public Throwable getCause() {
            return cause;
        }

        /** Failure type */
        public static enum FailType {
            /** Input/output error */
            IO_ERROR,

            /** Error decoding image */
            DECODING_ERROR,

            /** Network download denied */
            NETWORK_DENIED,

            /** Out of memory error */
            OUT_OF_MEMORY,

            /** Unknown error */
            UNKNOWN
        }
    }

}
