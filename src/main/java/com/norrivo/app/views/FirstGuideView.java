/*
 * A first-run guide pager that shows three fixed images, with a row of indicator dots and an enter
 * button that appears only on the last page. The constructors inflate the layout into this view
 * and call initView. initView builds one image page and one dot per image id, then creates the
 * adapter. The adapter's constructor registers itself as page listener on mViewPager, so
 * mViewPager must be assigned first. Each page change shows or hides the button with a fade and
 * recolors the dots, and a button click is forwarded to the OnLastPagerClickListener if one is
 * set.
 */
package com.norrivo.app.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrivo.R;

import java.util.ArrayList;

public class FirstGuideView extends RelativeLayout {

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    private Button mBtn;

    // 放置轮播图顺序的数组
    private int[] mImgIds = {R.drawable.navigation1, R.drawable.navigation2, R.drawable.navigation3};

    private Context context;
    private ArrayList<ImageView> mImageViews;
    private PagerAdapter mPagerAdapter;
    private ArrayList<View> mDotViews;
    /**
     * Holds the latest fade-in so that leaving the last page can cancel it; each call to
     * alphaAnimation replaces it.
     */
    private ObjectAnimator alphaAnimator;
    private OnLastPagerClickListener onLastPagerClickListener;

    public FirstGuideView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public FirstGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public FirstGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public OnLastPagerClickListener getOnLastPagerClickListener() {
        return onLastPagerClickListener;
    }

    public void setOnLastPagerClickListener(OnLastPagerClickListener onLastPagerClickListener) {
        this.onLastPagerClickListener = onLastPagerClickListener;
    }

    private void initView(Context context) {
        // With attachToRoot true, the layout's views become children of this RelativeLayout, which
        // is why the findViewById calls below, made on this, can find them.
        LayoutInflater.from(context).inflate(R.layout.view_guide_view, this, true);

        // 初始化控件
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mDotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        // The dots are hidden from the start, but onPageSelected still recolors them on every page
        // change.
        mDotLayout.setVisibility(View.GONE);
        mBtn = (Button) findViewById(R.id.btn_jump_into);

        // 初始化轮播图
        initDotViews(context);

        // 设置ViewPager适配器，构造方法中注册页面监听
        mPagerAdapter = new ImagePagerAdapter();
        // The adapter created just above already uses mViewPager to register its page listener, so
        // the view lookups must come before it.
        mViewPager.setAdapter(mPagerAdapter);

        mBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set do nothing.
                if (onLastPagerClickListener != null) onLastPagerClickListener.onClick();
            }
        });
    }

    // 初始化图片轮播
    private void initDotViews(Context context) {
        // 先初始化轮播图列表
        mDotViews = new ArrayList<>();
        mImageViews = new ArrayList<>();

        int num = mImgIds.length;
        // Each index adds exactly one page and one dot, so mImageViews and mDotViews stay the same
        // size and aligned by index, which getCount and onPageSelected rely on.
        for (int i = 0; i < num; i++) {
            // 初始化轮播图页面
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // 设置页面图片
            imageView.setImageResource(mImgIds[i]);
            mImageViews.add(imageView);

            // 初始化轮播小圆点
            View view = new View(getContext());
            // LinearLayout.LayoutParams takes pixels, so each dot is 20 by 20 px and takes 36 px
            // of width with its 8 px margins on both sides.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.rightMargin = 8;
            lp.leftMargin = 8;
            // 默认选中第一个小圆点
            if (i == 0) {
                view.setBackgroundResource(R.drawable.bt_circle_blue);
            } else {
                view.setBackgroundResource(R.drawable.bt_circle_grey);
            }
            // 添加到小圆点列表和布局中
            mDotViews.add(view);
            mDotLayout.addView(view, lp);
        }
    }

    private void alphaAnimation(View view) {
        ObjectAnimator oa = new ObjectAnimator();
        // Animates the view's alpha from fully transparent to opaque, so the button fades in over
        // the 1500 ms set below.
        alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1.0f);

        alphaAnimator.setDuration(1500);
        alphaAnimator.start();
    }

    /**
     * Serves as both page adapter and page-change listener. The pages are the prebuilt ImageViews,
     * which are reused and not created per position.
     */
    private class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public ImagePagerAdapter() {
            mViewPager.setOnPageChangeListener(this);
        }

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a page matches only its
            // own view.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mImageViews.get(position);
            // The same ImageView is added again each time its page is instantiated, and
            // destroyItem removes it from the container when the page is destroyed.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 最后一页显示进入按钮
            if (mImgIds.length - 1 == position) {
                // With three images the last index is 2, so only page 2 shows the button and
                // starts its fade. Any other page hides the button and stops a fade that is still
                // running.
                mBtn.setVisibility(View.VISIBLE);
                alphaAnimation(mBtn);
            } else {
                mBtn.setVisibility(View.GONE);
                if (alphaAnimator != null)
                    alphaAnimator.cancel();
            }

            // 设置新点为选中
            for (int i = 0; i < mDotViews.size(); i++) {
                // Marks the selected dot blue and all others grey. For example, position 1 gives
                // grey, blue, grey.
                if (i == position) {
                    mDotViews.get(position).setBackgroundResource(R.drawable.bt_circle_blue);
                } else {
                    mDotViews.get(i).setBackgroundResource(R.drawable.bt_circle_grey);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Implemented by the host to react to the enter button on the last page.
     */
    public interface OnLastPagerClickListener {
        void onClick();
    }
}
