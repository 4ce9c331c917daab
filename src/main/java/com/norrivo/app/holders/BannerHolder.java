/*
 * Drives the home-screen top banner. refreshView takes a list of banner entries and hands it to
 * AdLoader, which fills the rolling image view. AdLoader falls back to a default drawable when
 * there is nothing to show. refreshView then registers a page-change listener on that view. The
 * listener translates paging into calls to OnPageScrollListener.pageScroll. It sends false while a
 * page sits partly between two positions, and true when a page is selected or the pager goes idle.
 * The context must be an Activity, and initView must run before refreshView.
 */
package com.norrivo.app.holders;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norrivo.R;
import com.norrivo.app.views.AdLoader;
import com.norrivo.app.views.DxlImageRollView;
import com.norrivo.bases.BaseHolder;
import com.norrivo.bases.UiUtils;
import com.norrivo.entity.BannerEntity;

import java.util.ArrayList;

/**
 * @ClassName: BannerHolder
 * @Description: 首页 banner
 */
public class BannerHolder extends BaseHolder<Object> {
    Context context;
    //顶部banner
    DxlImageRollView homeTopImage;
    /**
     * May be null. Every callback checks it before calling, so a null listener just silences the
     * notifications.
     */
    OnPageScrollListener listener;
    public BannerHolder(Context context, OnPageScrollListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The flag is false while a swipe is in progress and true once paging has settled.
     */
    public interface OnPageScrollListener {
        void pageScroll(boolean enable);
    }
    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.index_banner);
        homeTopImage = (DxlImageRollView) view.findViewById(R.id.home_top_image);
        return view;
    }

    @Override
    public void refreshView(Object bannerEntityList) {
        // Unchecked cast: the argument must be an ArrayList of BannerEntity, or a
        // ClassCastException is thrown.
        ArrayList<BannerEntity> list = (ArrayList<BannerEntity>) bannerEntityList;
        loadAd(list);
        initAdsView();
    }

    private void loadAd(ArrayList<BannerEntity> list) {
        // Both load callbacks return false and do nothing else, so loading success and failure
        // leave this holder unchanged.
        new AdLoader.Builder()
                .setAdLoadListener(new AdLoader.AdLoadListener() {
                    @Override
                    public boolean onSuccess(Object respones) {
                        return false;
                    }
                    @Override
                    public boolean onFail(String senderStatus) {
                        return false;
                    }


                })
                .showBackgroundOnNull(R.drawable.deafult_banner)
                .build()
                .loadBanner((Activity) context, homeTopImage, list);
    }
    private void initAdsView() {
        homeTopImage.addOnPageChangListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.pageScroll(true);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offsets strictly between 0 and 1 mean two pages are partly visible. For example,
                // an offset of 0.4 reports false. An offset of 0 or 1 sends nothing from this
                // callback.
                if (positionOffset != 0 && positionOffset != 1) {
                    if (listener != null) {
                        listener.pageScroll(false);
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Reaching the idle state re-enables scrolling, even when a swipe ended
                    // without changing the page and so produced no onPageSelected call.
                    case ViewPager.SCROLL_STATE_IDLE:   //空闲状态，两边没事。
                        if (listener != null) {
                            listener.pageScroll(true);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }
}
