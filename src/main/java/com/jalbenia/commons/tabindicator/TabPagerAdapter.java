/*
 * Serves a fixed list of fragments to a ViewPager and keeps a TabTitleIndicator in step with it.
 * The constructor initializes the indicator at page 0 with the titles and installs the adapter as
 * the pager's page-change listener. Pixel scroll offsets and page selections are then forwarded to
 * the indicator, with titles and fragments paired by index.
 */
package com.jalbenia.commons.tabindicator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private TabTitleIndicator indicator;

    public TabPagerAdapter(Context context, FragmentManager fm, List<String> tabTitles, List<Fragment> fragments, TabTitleIndicator indicator, ViewPager pager) {
        super(fm);
        // Titles and fragments are matched by position, so unequal lengths are rejected before the
        // indicator or listener is touched.
        if (tabTitles.size() != fragments.size()) {
            throw new IllegalArgumentException("tabTitles.size() should be equals to fragment.size()");
        }
        this.fragments = fragments;
        indicator.init(0, tabTitles, pager);
        // setOnPageChangeListener holds only one listener, so this replaces any listener set
        // earlier.
        pager.setOnPageChangeListener(this);
        viewPager = pager;
        this.indicator=indicator;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are rebuilt from the list.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i("Tab","onPageScrollStateChanged");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.i("Tab","onPageScrolled");
        // Turns the page index plus pixel offset into an absolute scroll position: with width
        // 1080, margin 0, position 1 and a 540 px offset, the indicator gets 1620.
        indicator.onScrolled((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("Tab","onPageSelected");
        indicator.onSwitched(position);
    }
}
