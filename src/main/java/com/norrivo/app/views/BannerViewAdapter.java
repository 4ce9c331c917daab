/*
 * Serves a fixed list of image views as ViewPager pages. Each page object is the view itself: it
 * is added to the pager when needed and removed when the pager drops it.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of BannerView: one page per image view of the list, shown as it is.
 */
public class BannerViewAdapter extends PagerAdapter {
    private List<ImageView> views;

    public BannerViewAdapter(Context context, List<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // One page per view. The list is read live, so changing it needs notifyDataSetChanged.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so page and key are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent. destroyItem must remove it before the same view is
        // added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the list and can be added back at the same position later.
        container.removeView((View) object);
    }
}
