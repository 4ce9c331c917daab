/*
 * Shows banner images in a ViewPager that swipes endlessly and turns itself every three seconds,
 * with one dot per banner marking the current one. The adapter reports a huge page count whenever
 * the list is non-empty and maps each page to a banner by position modulo list size. A Handler on
 * the creating thread drives auto-advance through three message codes: page-scroll state changes
 * pause and resume it, start() queues the first turn, and detaching from the window drops every
 * pending message. Tapping a banner logs an analytics event and opens its link in a web screen or
 * a post screen.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class AdBannerView extends LinearLayout{

	private ViewPager vp_iv;
    private LinearLayout ll_points;

    /**
     * Page index set by the last auto-advance; it is re-read from the pager before each turn, so a
     * swipe by the user is continued from.
     */
    private int currentItem = 0;

    private ImageLoader mImageLoader=ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Banners in display order; it starts empty, so the pager has no pages until setUrllist
     * supplies entries.
     */
    private List<BannerEntity> urllist= new ArrayList<BannerEntity>();
    public MyPagerAdapter adapter;

    /**
     * Message codes for the handler: UPDATE turns one page and re-queues itself, PAUSE drops a
     * queued turn, and RESUME queues one if none is waiting.
     */
    public static final int STATE_UPDATE = 0x01;
    public static final int STATE_PAUSE = 0x02;
    public static final int STATE_RESUME = 0x03;

    public AdBannerView(Context context){
        super(context);
        init(context);
    }

    public AdBannerView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    /**
     * Takes the list by reference and notifies the adapter, which moves getCount from 0 to its
     * endless value once the list has entries; the dots from initPoints are not rebuilt here.
     */
    public void setUrllist(List<BannerEntity> urllist) {
        this.urllist = urllist;
        adapter.notifyDataSetChanged();//重點
    }

    public void init(Context context){
        // RGB_565 uses two bytes per pixel instead of four, and EXACTLY scales decoded images to
        // the target view size.
        options=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                        // 设置下载的图片是否缓存在内存中
                .showImageOnLoading(R.drawable.banner_failed)
                        // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.banner_failed)
                        // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.banner_failed)
                        // 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Order matters: initView must create the pager and dot row before initPoints fills the
        // dots and initListener attaches to the pager.
        initView();
        initPoints(context);
        initListener();
    }

    private void initView(){
        // Inflating with this view as root makes the pager and dot row children of the banner
        // itself.
        View inflaterView = LayoutInflater.from(getContext()).inflate(R.layout.banner_view,this);
        vp_iv = (ViewPager) inflaterView.findViewById(R.id.viewPager1);
        ll_points = (LinearLayout) inflaterView.findViewById(R.id.iv_image);

        adapter=new MyPagerAdapter();
        vp_iv.setAdapter(adapter);
    }
    private void initListener(){
        vp_iv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
            @Override
            public void onPageSelected(int position) {
            	updateIntroAndDot();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2){

            }

            @Override
            public void onPageScrollStateChanged(int arg0){
                // Dragging drops any queued turn and settling back to idle queues a fresh one, so
                // the timer restarts after each manual swipe; the settling state is ignored.
                switch (arg0) {
                    case ViewPager.SCROLL_STATE_IDLE:// 闲置状态
                        handler.sendEmptyMessage(STATE_RESUME);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:// 拖拽状态
                        handler.sendEmptyMessage(STATE_PAUSE);
                        break;
                }
            }
        });
    }
    
    private void updateIntroAndDot(){
        // Maps the endless page index to a banner index, e.g. page 7 with 3 banners gives 1; the
        // list is non-empty here because the pager only has pages when it is.
        int currentPage = vp_iv.getCurrentItem()%urllist.size();

        for (int i = 0; i < ll_points.getChildCount(); i++) {
            ll_points.getChildAt(i).setEnabled(i == currentPage);
        }
    }
    
    private void initPoints(Context context){
        // Adds one 15x15 pixel dot per banner present at this call, with a 5-pixel gap before
        // every dot but the first; with the initial empty list no dots are added.
        for (int i = 0; i < urllist.size(); i++) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            if (i != 0){
                params.leftMargin = 5;
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_dot);
            ll_points.addView(view);
        }
    }

    /**
     * Queues the first page turn three seconds out; each turn then queues the next.
     */
    public void start(){
        handler.sendEmptyMessageDelayed(STATE_UPDATE, 3000);
    }

    /**
     * Removes a queued turn if there is one, otherwise a queued resume, so at most one kind is
     * removed per call.
     */
    public void cancle(){
        if (handler.hasMessages(STATE_UPDATE)) {
            handler.removeMessages(STATE_UPDATE);
        }else if (handler.hasMessages(STATE_RESUME)) {
            handler.removeMessages(STATE_RESUME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The banner's screen is gone: its pending page turns go with it.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Built with the default constructor, so messages run on the looper of the thread that created
     * the view.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_UPDATE:
                    // Steps one page forward from the pager's actual position, e.g. page 4 goes to
                    // 5, then queues the next turn three seconds later.
                    currentItem = vp_iv.getCurrentItem();
                    currentItem++;
                    vp_iv.setCurrentItem(currentItem);
                    handler.sendEmptyMessageDelayed(STATE_UPDATE, 3000);
                    break;
                case STATE_PAUSE:
                    if (handler.hasMessages(STATE_UPDATE)) {
                        handler.removeMessages(STATE_UPDATE);
                    }
                    break;
                case STATE_RESUME:
                    // The check keeps repeated idle events from stacking several timers.
                    if (!handler.hasMessages(STATE_UPDATE)) {
                        handler.sendEmptyMessageDelayed(STATE_UPDATE, 3000);
                    }
                    break;
            }
        };
    };

    public class MyPagerAdapter extends PagerAdapter{
    	private String cha;
        @Override
        public int getCount(){
            // Integer.MAX_VALUE pages make swiping look endless; an empty list gives zero pages,
            // so instantiateItem never takes a modulo by zero.
            return urllist.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            // The inflated page view is itself the key object, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position){
            View view = View.inflate(getContext(), R.layout.adapter_ad, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            final String url;
            // A cover starting with http is used as is; anything else is a path on the app server,
            // e.g. /img/a.jpg becomes SERVER_URL followed by /img/a.jpg.
            if (urllist.get(position%urllist.size()).getCover().startsWith("http")) {
                url=urllist.get(position%urllist.size()).getCover();
            }else {
                url = WebParams.SERVER_URL+ urllist.get(position%urllist.size()).getCover();
            }
            mImageLoader.displayImage(url, imageView,options);

            container.addView(view);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getContext(), "home", "home_banner");
                    // For web links the separator is & when the link already has a query and ?
                    // otherwise.
                    if (urllist.get(position%urllist.size()).getUrl().startsWith("http")) {
                    	if (urllist.get(position%urllist.size()).getUrl().contains("?")) {
							cha = "&";
						}else {
							cha = "?";
						}
                        // The user's id goes only to the app's own server.
                        String link = urllist.get(position%urllist.size()).getUrl();
                        // A server link such as SERVER_URL/a?x=1 becomes
                        // SERVER_URL/a?x=1&userid=<id>&token=0; other http links open unchanged.
                        GeneralWebActivity.startThisActivity(getContext(), "爱丁测试", !link.startsWith(WebParams.SERVER_URL + "/") ? link :
                                link +cha+ "userid="
                                        + AppContext.getInstance().getUser_2().getPatientid() + "&token=" + 0);
                    }else {
                    	// Custom-scheme links: the gift-mall link opens the points shop with the
                    	// user id as its query, a post link opens that post, and any other scheme
                    	// does nothing.
                    	if (urllist.get(position%urllist.size()).getUrl().startsWith("aiding://giftsmall")) {
							GeneralWebActivity.startThisActivity(getContext(), "积分商城",
									WebParams.INTEGRAL_SHOP + "?userid="
											+ AppContext.getInstance().getUser_2().getPatientid());
						}else if (urllist.get(position%urllist.size()).getUrl().startsWith("aiding://post/")) {
							// The text after the post prefix must be a plain integer, or parseInt
							// throws.
							int tid=Integer.parseInt(urllist.get(position%urllist.size()).getUrl().replace("aiding://post/", ""));
	                        Intent intent= new Intent(getContext(), PostDetailActivity.class);
	                        intent.putExtra("tid",tid);
	                        getContext().startActivity(intent);
						}
					}
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container,int position, Object object){

            // Removes the page view that instantiateItem added once the pager releases that
            // position.
            container.removeView((View) object);
        }
    }
}
