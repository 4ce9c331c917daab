/*
 * A carousel of images loaded from URL strings. A pager fills the layout, a page indicator sits at
 * the bottom right, and a close button stays hidden until shown. initImageRollView takes the URL
 * list, builds one image layout per URL, picks a pager adapter, binds a circle indicator and can
 * start auto-play; the adapter is either a zoomable one that can offer an endless page range or a
 * plain one that reuses the prebuilt layouts. Auto-play is a main-thread handler loop that posts
 * itself every 3000 ms and changes page only when not paused and no touch move came in the last
 * 800 ms. Page events pass through the indicator to the internal listener, which forwards them to
 * an optional external one; shutDown or the close button ends the loop.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrivo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DxlImageRollView extends RelativeLayout {

    /**
     * One layout per URL, rebuilt by initImageView; only the plain adapter reads it, by page
     * position, and setImageUrls reads the scale type of its first entry.
     */
    private ArrayList<DxlImageLayout> imageViews;
    private LinearLayout mPointsLayout;
    public ViewPager pager;
    private ArrayList<String> mImageUrls;
    private PagerAdapter imagePagerAdapter;

    private ImageView mCloseView;

    private OnCloseListener mOnCloseListener;

    /**
     * Refreshed on every touch move over the pager or a plain-adapter image, and at init;
     * auto-play skips advancing while less than 800 ms have passed since it.
     */
    private long lastMoveTime = 0;

    /**
     * Also decides which adapter initImageRollView creates; the scale and bitmap getters cast the
     * adapter to the zoomable type, which matches the adapter built when this was true at init.
     */
    private boolean resizable;//是否可缩放

    /**
     * Set from onPageSelected; only the touch listener reads it.
     */
    private int currentPage = 0;

    /**
     * Gets each page event forwarded before the internal bookkeeping below runs.
     */
    public ViewPager.OnPageChangeListener mOnPagerChangeListener;

    private OnImageRollViewClickListener mOnImageRollViewClickListener;

    /**
     * When true the auto-play loop keeps posting itself every 3000 ms but does not change page.
     */
    boolean pauseAutoPlay = false;

    /**
     * Read by the idle-state wrap logic, and handed to the zoomable adapter by the shorter init
     * overloads, so set it before calling those.
     */
    private boolean isInfinite = true;

    /**
     * Holds a single listener; a second call replaces the first.
     */
    public void addOnPageChangListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.mOnPagerChangeListener = pageChangeListener;
    }

    public void setResizable(boolean reSizable) {
        this.resizable = reSizable;
    }

    public boolean isInfinite() {
        return isInfinite;
    }

    public void setInfinite(boolean isInfinite) {
        this.isInfinite = isInfinite;
    }

    /**
     * Assigned after setupChildView, which uses its parameter instead; initImageRollView and the
     * zoomable adapter use this field.
     */
    private Context context;

    public DxlImageRollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupChildView(context);
        this.context = context;
    }

    public PagerAdapter getImagePagerAdapter() {
        return imagePagerAdapter;
    }

    public void setImagePagerAdapter(PagerAdapter imagePagerAdapter) {
        this.imagePagerAdapter = imagePagerAdapter;
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    public DxlImageRollView(Context context) {
        this(context, null);
    }

    // 代码构造子view
    private void setupChildView(Context context) {

        // Starts empty so both adapters report zero pages until URLs are supplied.
        mImageUrls = new ArrayList<String>();
        setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pager = new HackyViewPager(context);
        RelativeLayout.LayoutParams pagerLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        pager.setLayoutParams(pagerLp);
        // The touch listener only records timing and returns false, so the pager still receives
        // every drag.
        pager.setOnTouchListener(onTouchListener);
        addView(pager);

        mPointsLayout = new LinearLayout(context);
        mPointsLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams pointLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // Anchored to the bottom right corner, where initImageRollView places the indicator.
        pointLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        pointLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mPointsLayout.setLayoutParams(pointLp);
        mPointsLayout.setGravity(Gravity.CENTER);
        addView(mPointsLayout);

        mCloseView = new ImageView(context);
        mCloseView.setImageResource(R.drawable.ad_close);
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
        mCloseView.setLayoutParams(closeLp);
        mCloseView.setPadding(0, 0, 10, 0);
        addView(mCloseView);
        // Hidden until showCloseView; tapping it runs closeBtnOnClickListener.
        mCloseView.setVisibility(View.GONE);
        mCloseView.setOnClickListener(closeBtnOnClickListener);

        this.setPadding(0, 0, 0, 0);
    }

    public void initImageRollView(ArrayList<String> imageUrls, boolean autoPlay) {
        // Defaults to FIT_XY, stretching each image to the page bounds.
        initImageRollView(imageUrls, autoPlay, ScaleType.FIT_XY);
    }

    public void initImageRollView(ArrayList<String> imageUrls, boolean autoPlay,
                                  ScaleType scaleType) {
        // Passes the current field values, so setResizable and setInfinite take effect only if
        // called before this.
        initImageRollView(imageUrls, autoPlay, this.resizable, this.isInfinite, scaleType);
    }

    public void initImageRollView(ArrayList<String> imageUrls, boolean autoPlay
            , boolean reSizable, boolean isInfinite, ScaleType scaleType) {
        this.mImageUrls = imageUrls;
        initImageView(scaleType);
        // Clearing first keeps repeated inits from stacking indicators.
        mPointsLayout.removeAllViews();
        CirclePageIndicator indicator = new CirclePageIndicator(context);
        indicator.setPadding(10, 10, 10, 10);
        indicator.setCentered(true);
        mPointsLayout.addView(indicator);

        // The reSizable argument is stored in the field, which the getters check later.
        // The isInfinite argument reaches only the resizable adapter.
        this.resizable = reSizable;
        if (this.resizable) {
            imagePagerAdapter = new ResizableImagePagerAdapter(context, isInfinite);
        } else {
            imagePagerAdapter = new ImagePagerAdapter();
        }

        // The indicator is bound after the adapter is set and installs itself as the pager's page
        // listener, so this view's listener is registered on the indicator, which forwards each
        // event to it.
        pager.setAdapter(imagePagerAdapter);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(this.onPageChangeListener);
        // Cancels any pending tick from an earlier init so a second loop is not started beside it.
        handler.removeCallbacks(autoPalyRunnable);
        // Resetting the move time makes the first call below skip advancing: elapsed is about 0
        // ms, under 800, so the first page change comes on the tick 3000 ms later.
        lastMoveTime = System.currentTimeMillis();
        // A single image, or none, gets no timer at all.
        if (autoPlay && imageUrls.size() > 1) {
            autoPlayImages();
        }

    }

    /**
     * Moving past the last page is handled by playImageByItem, which returns to page 0.
     */
    public void showNext() {
        int currentItem = pager.getCurrentItem();
        int next = currentItem + 1;
        playImageByItem(next);
    }

    public void showPrev() {
        int currentItem = pager.getCurrentItem();
        int prev = currentItem - 1;
        playImageByItem(prev);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    /**
     * Zoomed in means a scale above 1; the plain adapter has no zoom, so it reports false.
     */
    public boolean isCurrentPageScaled() {
        if (resizable) {
            ResizableImagePagerAdapter adapter = (ResizableImagePagerAdapter) imagePagerAdapter;
            return adapter.getPrimaryItem().getScale() > 1;
        }
        return false;
    }

    /**
     * Requires the zoomable adapter, and returns null until the pager has set a primary item.
     */
    public PhotoView getCurrentScalableView() {
        ResizableImagePagerAdapter adapter = (ResizableImagePagerAdapter) imagePagerAdapter;
        return adapter.getPrimaryItem();
    }

    public Bitmap getCurreBitmap() {
        Bitmap bitmap = null;
        // Any failure here, such as a plain adapter, no primary item yet, or a drawable that is
        // not a BitmapDrawable, ends in a null result.
        try {
            ResizableImagePagerAdapter adapter = (ResizableImagePagerAdapter) imagePagerAdapter;
            Drawable drawable = adapter.getPrimaryItem().getDrawable();
            if (drawable != null) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Exception e) {

        }
        return bitmap;
    }

    public void showIndicator(boolean indicator) {
        mPointsLayout.setVisibility(indicator ? View.VISIBLE : View.GONE);
    }


    public void showCloseView() {
        mCloseView.setVisibility(View.VISIBLE);
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.mOnCloseListener = closeListener;
    }

    /**
     * Serves the layouts prebuilt by initImageView, one page per URL, so its page count must match
     * that list.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No page state is kept across a restore.
         */
        @Override
        @SuppressWarnings("deprecation")
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Reports the pager's current item rather than the tapped view's own index.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImageRollViewClickListener != null) {
                    mOnImageRollViewClickListener.onClick(v, getCurrentItem());
                }
            }
        };
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_failed)
                .showImageForEmptyUri(R.drawable.banner_failed)
                .showImageOnFail(R.drawable.banner_failed).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Views are reused from imageViews by position; initImageView builds one per URL.
            DxlImageLayout iv = imageViews.get(position);
            String url = mImageUrls.get(position);
            iv.displayImage(url);
            // Lets drags over an image also refresh lastMoveTime for auto-play.
            iv.setOnTouchListener(onTouchListener);
            iv.setLongClickable(true);
            // The listener is attached only if one was set before this page was created; a later
            // setter affects only pages created afterwards.
            if (mOnImageRollViewClickListener != null) {
                iv.setOnClickListener(onClickListener);
            }
            ((ViewPager) view).addView(iv);
            return iv;
        }
    }


    /**
     * Builds a fresh PhotoView layout for every page it instantiates, so pages can be pinched and
     * zoomed, and tracks the primary page for the scale and bitmap getters.
     */
    private class ResizableImagePagerAdapter extends PagerAdapter {

        public PhotoView currentView;
        public Context context;

        public boolean infinite;


        private OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImageRollViewClickListener != null) {
                    mOnImageRollViewClickListener.onClick(v, getCurrentItem());
                }
            }
        };
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_failed)
                .showImageForEmptyUri(R.drawable.banner_failed)
                .showImageOnFail(R.drawable.banner_failed).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        public ResizableImagePagerAdapter(Context context, boolean infinite) {
            this.context = context;
            this.infinite = infinite;
        }

        @Override
        public int getCount() {
            // Example: three URLs with infinite on give Integer.MAX_VALUE pages; an empty list
            // gives 0 even when infinite.
            if (infinite && !mImageUrls.isEmpty()) {
                return Integer.MAX_VALUE;
            } else {
                return mImageUrls.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every live page,
            // so changed URLs appear.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            PhotoView photoView = new PhotoView(context);
            DxlImageLayout iv = new DxlImageLayout(context, photoView);
            iv.setLoadStyle(DxlImageLayout.LoadStyle.BIG);
            iv.setLoadingBackground(null);
            ((ViewPager) view).addView(iv);
            // The raw pager position is kept as the tag; in infinite mode it can exceed the URL
            // count.
            iv.setTag(position);
            if (mOnImageRollViewClickListener != null) {
                iv.setOnClickListener(onClickListener);
            }
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (mOnImageRollViewClickListener != null) {
                        // A tap on the photo reports the tapped view and the pager's current item.
                        mOnImageRollViewClickListener.onClick(view, getCurrentItem());
                    }
                }
            });
            // Positions can run up to Integer.MAX_VALUE in infinite mode, so they wrap onto the
            // list; with three URLs, position 7 shows URL 1. An empty URL list reports no pages,
            // so this is never reached with it.
            String url = mImageUrls.get(position % mImageUrls.size());
            iv.displayImage(url);
            return iv;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (container instanceof ViewPager) {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager passes the object returned by instantiateItem, a layout wrapping a
            // PhotoView, so both casts follow from that method.
            DxlImageLayout iv = (DxlImageLayout) object;
            currentView = (PhotoView) iv.getImageView();
        }

        public PhotoView getPrimaryItem() {
            return currentView;
        }
    }

    /**
     * Stops auto-play before hiding the whole roll view, then notifies the close listener.
     */
    private OnClickListener closeBtnOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            shutDown();
            DxlImageRollView.this.setVisibility(View.GONE);
            if (mOnCloseListener != null) {
                mOnCloseListener.onClose();
            }
        }
    };

    /**
     * Bound to the main looper so every auto-play tick runs on the thread that owns the views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Calls autoPlayImages, which posts this runnable again, forming a loop that ends only when
     * shutDown or a new init removes it.
     */
    private Runnable autoPalyRunnable = new Runnable() {
        public void run() {
            autoPlayImages();
        }
    };

    /**
     * 自动播放图片
     */
    private void autoPlayImages() {
        if (!pauseAutoPlay) {
            long t = System.currentTimeMillis();
            // Example: a move at 10000 ms and a tick at 10500 ms give 500, so the page stays; a
            // tick at 11000 ms gives 1000 and advances.
            if (t - lastMoveTime > 800) {
                showNext();
            }
        }
        // Reposts even when paused or skipped, so the loop keeps running.
        handler.postDelayed(autoPalyRunnable, 3000);
    }

    // 初始化images
    void initImageView(ScaleType scaleType) {
        // A new list each call; the old layouts are dropped, not reused.
        imageViews = new ArrayList<DxlImageLayout>();
        for (int i = 0; i < mImageUrls.size(); i++) {
            DxlImageLayout llayout = new DxlImageLayout(getContext(), new ImageView(getContext()));
            llayout.getImageView().setScaleType(scaleType);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            llayout.setLayoutParams(lp);
            imageViews.add(llayout);
        }
    }

    /**
     * Holds the latest DRAGGING or SETTLING state; IDLE never overwrites it.
     */
    int lastState = 0;

    public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            if (mOnPagerChangeListener != null) {
                mOnPagerChangeListener.onPageSelected(arg0);
            }
            currentPage = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (mOnPagerChangeListener != null) {
                mOnPagerChangeListener.onPageScrolled(arg0, arg1, arg2);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            if (mOnPagerChangeListener != null) {
                mOnPagerChangeListener.onPageScrollStateChanged(state);
            }

            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Runs only when a drag ends in idle, and only in infinite mode. With the plain
                    // adapter, landing on the last URL index jumps to item 0; landing on 0 jumps to
                    // index size(). With three images, index 2 goes to 0 (plain only) and 0 to 3.
                    if (isInfinite && lastState == ViewPager.SCROLL_STATE_DRAGGING) {
                        //可以无限循环，滑动到最后一个Item后，会回到第一个Item。滚屏状态由滚动变为闲置
                        if (!resizable && pager.getCurrentItem() == mImageUrls.size() - 1) {//当前位置是最后一个Item
                            pager.setCurrentItem(0);
                        } else if (pager.getCurrentItem() == 0) {
                            pager.setCurrentItem(mImageUrls.size());
                        }
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                case ViewPager.SCROLL_STATE_SETTLING:
                    //滑动ViewPager,或离开该页时。滚动状态由闲置变为滚动
                    lastState = state;
                    break;
            }

        }
    };

    /**
     * Rebuilds the points area as one 16 by 16 pixel button per URL, replacing the circle
     * indicator that initImageRollView placed there.
     */
    public void notifyDataSetChanged() {
        imagePagerAdapter.notifyDataSetChanged();
        mPointsLayout.removeAllViews();
        LinearLayout.LayoutParams params = null;
        Button btn = null;
        // The points layout is vertical, so three URLs stack three buttons, each 16 px plus a 20
        // px bottom margin, into a 108 px column.
        for (int i = 0; i < mImageUrls.size(); i++) {
            btn = new Button(getContext());
            params = new LinearLayout.LayoutParams(16, 16);
            params.rightMargin = 10;
            params.bottomMargin = 20;
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.bg_imageflow_indicator_selector);
            mPointsLayout.addView(btn);
        }

    }

    /**
     * X of the last ACTION_DOWN, compared against later moves.
     */
    int lastX = 0;

    private OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastMoveTime = System.currentTimeMillis();
                    if (lastX - event.getX() > 0) {
                        if (currentPage == mImageUrls.size() - 1) {
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the pager and click listeners still
            // handle it.
            return false;
        }

    };

    /**
     * Wraps out-of-range targets with a 500 ms fade-in: with three pages, item 3 goes to 0 and -1
     * goes to 2; other items scroll smoothly.
     */
    public void playImageByItem(int item) {

        if (item > imagePagerAdapter.getCount() - 1) {
            pager.setCurrentItem(0, true);
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(500);
            pager.setAnimation(animation);
        } else if (item == -1) {
            pager.setCurrentItem(imagePagerAdapter.getCount() - 1, true);
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(500);
            pager.setAnimation(animation);
        } else {
            pager.setCurrentItem(item, true);
        }

    }

    /**
     * Removes the pending tick, stopping auto-play until the next init with autoPlay on.
     */
    public void shutDown() {
        if (handler != null) {
            handler.removeCallbacks(autoPalyRunnable);
        }
    }

    public ArrayList<String> getImageUrls() {
        return mImageUrls;
    }

    /**
     * Rebuilds the per-URL layouts, keeping the first layout's scale type or FIT_XY when none
     * exist; the adapter is not told, so notifyDataSetChanged is needed for the pager to pick up a
     * new count.
     */
    public void setImageUrls(ArrayList<String> urls) {
        this.mImageUrls = urls;
        initImageView(imageViews == null || imageViews.isEmpty() ? ScaleType.FIT_XY : imageViews.get(0).getImageView().getScaleType());
    }

    public void setOnImageRollViewClickListener(OnImageRollViewClickListener listener) {
        this.mOnImageRollViewClickListener = listener;
    }

    /**
     * position is the pager's current item, which with an infinite zoomable adapter can far exceed
     * the URL count; the URL shown sits at position modulo the list size.
     */
    public interface OnImageRollViewClickListener {
        void onClick(View view, int position);
    }

    public interface OnCloseListener {
        void onClose();
    }

    public boolean isPauseAutoPlay() {
        return pauseAutoPlay;
    }

    /**
     * Pausing does not cancel the timer; changing pages resumes on the next tick after this is set
     * false.
     */
    public void setPauseAutoPlay(boolean pauseAutoPlay) {
        this.pauseAutoPlay = pauseAutoPlay;
    }

}
