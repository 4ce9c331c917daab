/*
 * Auto-playing image carousel with dot indicators for a list of banner entries. The caller sets
 * the list with setUrllist, then calls start with an Activity context, which sizes the pager and
 * builds one clickable page and one dot per entry. It also wires the pager to an adapter and to a
 * listener that moves the focused dot. bannerStartPlay schedules a task every three seconds that
 * posts the next page index to a Handler, which changes the page on the thread that built the
 * view. The handler, timer and image loader exist only when the constructor that takes attributes
 * is used.
 */
package com.norrivo.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.social.PostDetailActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BannerEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends LinearLayout {
    /**
     * setUrllist replaces this reference, so start reads whatever list was set last, and a null
     * list skips building any pages.
     */
    List<BannerEntity> urllist = new ArrayList<BannerEntity>();

    private ViewPager adViewPager;
    private List<ImageView> bannerViewList = new ArrayList<ImageView>();

    private Timer bannerTimer;
    private BannerTimerTask bannerTimerTask;
    private Handler handler;

    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private ViewGroup group;
    private int pageCount;
    private RelativeLayout pagerLayout;
    /**
     * The query separator is chosen on each click, and this one field is shared by every page's
     * click listener.
     */
    private String cha;

    public BannerView(Context context) {
        super(context);
    }

    public void setUrllist(List<BannerEntity> urllist) {
        this.urllist = urllist;
    }

    public BannerView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.banner_view, this);

        initView(context);

        // The Handler is created on the constructing thread, so messages from the timer thread are
        // handled there; msg.what carries the target page index.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                adViewPager.setCurrentItem(msg.what);
                super.handleMessage(msg);
            }
        };
        bannerTimer = new Timer();

        mImageLoader = ImageLoader.getInstance();
        // Images are cached on disk but not in memory, and they are decoded as RGB_565, which uses
        // two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    private void initView(Context context) {


    }

    /**
     * Call this after setUrllist; the cast below needs an Activity context. Calling it again
     * rebuilds the pages and the dots.
     */
    public void start(final Context context) {
        FrameLayout layout = (FrameLayout) findViewById(R.id.view_pager_content);
        adViewPager = (ViewPager) findViewById(R.id.viewPager1);
        group = (ViewGroup) findViewById(R.id.iv_image);


        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        android.widget.LinearLayout.LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();
        // The height is fixed at 270/720 of the screen width, so a screen 1080 px wide gives 1080
        // / 720 * 270 = 405 px.
        layoutParams.height = (int) (dm.widthPixels / 720d * 270);

        layout.setLayoutParams(layoutParams);

        // A fresh list is made on each call, and the timer task reads its size to decide how pages
        // wrap.
        bannerViewList = new ArrayList<ImageView>();
        if (urllist != null) {
            for (int i = 0; i < urllist.size(); i++) {

                final int pos = i;
                final String url = urllist.get(i).getUrl();

                ImageView imageView = new ImageView(context);

                // Covers that don't start with http are taken as paths on the app server and
                // prefixed with its base URL.
                mImageLoader.displayImage(urllist.get(i).getCover().startsWith("http") ? urllist.get(i).getCover() : WebParams.SERVER_URL + urllist.get(i).getCover(), imageView);

                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TCAgent.onEvent(BannerView.this.getContext(), "home", "home_banner");

                        // Web links open in the in-app browser; other urls are matched by custom
                        // scheme prefix, and a url with no matching prefix does nothing.
                        if (url.startsWith("http")) {
                            // A url that already has a query gets &userid=…&token=0 appended; one
                            // without gets ?userid=…&token=0.
                            if (url.contains("?")) {
                                cha = "&";
                            } else {
                                cha = "?";
                            }

                            // The user's id goes only to the app's own server.
                            GeneralWebActivity.startThisActivity(context, "爱丁测试", !url.startsWith(WebParams.SERVER_URL + "/") ? url : url + cha + "userid=" + AppContext.getInstance().getUser_2().getPatientid() + "&token=0");


                        } else {
                            if (urllist.get(pos).getUrl().startsWith("aiding://giftsmall")) {
                                GeneralWebActivity.startThisActivity(context, "积分商城", WebParams.INTEGRAL_SHOP + "?userid=" + AppContext.getInstance().getUser_2().getPatientid());
                            } else if (urllist.get(pos).getUrl().startsWith("aiding://post/")) {
                                // The text after the prefix must be an integer post id, or
                                // parseInt throws NumberFormatException.
                                int tid = Integer.parseInt(urllist.get(pos).getUrl().replace("aiding://post/", ""));

                                Intent intent = new Intent(context, PostDetailActivity.class);
                                intent.putExtra("tid", tid);
                                context.startActivity(intent);
                            }
                        }

                    }
                });
                bannerViewList.add(imageView);
            }
            // There is one dot per page, and pageCount also sizes the dot array that the page
            // listener indexes.
            pageCount = bannerViewList.size();
            Log.d("AidingDebug", pageCount + "dotsize");
            // 圆点指示器
            final ImageView[] imageViews = new ImageView[pageCount];
            // Removes dots from any earlier start call so they are not added twice.
            group.removeAllViews();
            for (int i = 0; i < pageCount; i++) {

                LayoutParams layoutParams1 = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(10, 0, 0, 0);

                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LayoutParams(15, 15));

                imageViews[i] = imageView;

                // The pager opens on page 0, so only the first dot starts out focused.
                if (i == 0) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.page_indicator_unfocused);
                }

                group.addView(imageViews[i], layoutParams1);

            }

            BannerViewAdapter adapter = new BannerViewAdapter(context,
                    bannerViewList);

            adViewPager.setAdapter(adapter);
            adViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Sets the selected dot to focused and every other dot to unfocused; the inner
                    // check skips the selected one, so it stays focused.
                    for (int i = 0; i < imageViews.length; i++) {
                        imageViews[position]
                                .setBackgroundResource(R.drawable.page_indicator_focused);
                        if (position != i) {
                            imageViews[i]
                                    .setBackgroundResource(R.drawable.page_indicator_unfocused);
                        }

                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            adViewPager.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops parent views, such as scroll containers, from taking the horizontal
                    // swipe, and returning false still lets the pager handle the event.
                    adViewPager.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

        }
    }

    /**
     * Runs on the timer thread and only works out the next index; the page change itself happens
     * in the handler.
     */
    class BannerTimerTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            // With zero or one page there is nothing to rotate, so no message is sent.
            if (bannerViewList.size() > 1) {
                int currentIndex = adViewPager.getCurrentItem();
                // Wraps from the last page back to 0: with 3 pages, index 2 sends 0 and index 1
                // sends 2.
                if (currentIndex == (bannerViewList.size() - 1)) {
                    msg.what = 0;
                } else {
                    msg.what = currentIndex + 1;
                }
                handler.sendMessage(msg);
            }

        }

    }

    /**
     * Does nothing when bannerTimer is null, as it is after the one-argument constructor.
     */
    public void bannerStartPlay() {
        if (bannerTimer != null) {
            if (bannerTimerTask != null) {
                // Cancelling the previous task stops two tasks from advancing the pager together,
                // and since a cancelled TimerTask cannot be scheduled again, a new one is made.
                bannerTimerTask.cancel();
            }
            bannerTimerTask = new BannerTimerTask();
            // The first advance comes after 3 s, then one every 3 s.
            bannerTimer.schedule(bannerTimerTask, 3000, 3000);
        }
    }

    /**
     * Only the task is cancelled; the timer stays alive so bannerStartPlay can resume play.
     */
    public void bannerStopPlay() {
        if (bannerTimerTask != null) {
            bannerTimerTask.cancel();
        }
    }

}
