/*
 * Feeds a fixed list of fragments to a ViewPager and keeps a TabTitleIndicator in step with it.
 * The constructor checks that titles and fragments match one to one, starts the indicator at tab 0
 * and registers the adapter as the pager's page listener. After that, swipe progress goes to the
 * indicator as an absolute pixel offset, and each settled page goes to it as its index.
 */
package jalbenia.commons.tabindicator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{

    private List<Fragment> fragments;
    private TabTitleIndicator indicator;
    private ViewPager viewPager;

    public TabPagerAdapter(Context context, FragmentManager fm,List<String> tabTitles, List<Fragment> fragments, TabTitleIndicator indicator,ViewPager viewPager) {
        super(fm);
        if(tabTitles.size() != fragments.size()){
            throw new IllegalArgumentException("tabTitles.size() should be equals to fragment.size()");
        }
        this.fragments = fragments;
        indicator.init(0,tabTitles,viewPager);
        viewPager.setOnPageChangeListener(this);

        this.viewPager = viewPager;
        this.indicator = indicator;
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
        // POSITION_NONE tells the pager that every item has changed, so notifyDataSetChanged
        // rebuilds all pages.
        return FragmentPagerAdapter.POSITION_NONE ;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i("Tab", "onPageScrollStateChanged");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.i("Tab", "onPageScrolled");
        // The offset is page stride times index plus the partial offset: width 720, margin 0, page
        // 2 and offset 100 give 1540 px.
        indicator.onScrolled((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("Tab", "onPageSelected");
        indicator.onSwitched(position);
    }

}
