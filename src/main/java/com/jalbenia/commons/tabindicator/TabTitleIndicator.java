/*
 * Tab strip drawn above a ViewPager. init builds one equal-width title per entry and points clicks
 * at the pager. onSwitched marks the selected title, and onScrolled stores the pager's scroll
 * position. onDraw turns that position into the bar's x, so the bar glides between tabs while the
 * pager scrolls. init must run before the strip shows anything, because until then it has no
 * titles and onDraw returns early.
 */
package com.jalbenia.commons.tabindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of tab titles over a ViewPager, with a bar under the current one that follows the
 * pager's scrolling. TabPagerAdapter feeds it the scroll offset and the page switches.
 */
public class TabTitleIndicator extends LinearLayout {
    private final Paint barPaint = new Paint();
    private int barHeight;
    /**
     * Last value from onScrolled; only onDraw reads it.
     */
    private int scrollX;
    private int current;
    private ViewPager pager;

    public TabTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this flag is cleared, and without onDraw the bar would
        // not appear.
        setWillNotDraw(false);
        barPaint.setColor(Color.parseColor("#E91E63"));
        // The bar is 3dp in pixels, and the title padding below is derived from it.
        barHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void init(int position, List<String> titles, ViewPager pager) {
        this.pager = pager;
        // Rebuilding on each init drops the titles from any earlier call.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            // Four bar heights, which is 12dp above and below each title.
            int padding = barHeight * 4;
            title.setPadding(0, padding, 0, padding);
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabTitleIndicator.this.pager.setCurrentItem(index);
                }
            });
            // A width of 0 with weight 1 gives every title an equal share of the strip.
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Selects the starting title and places the bar under it.
        onSwitched(position);
    }

    /** scrollX: the pager's scroll position across all pages, in pixels. */
    public void onScrolled(int scrollX) {
        this.scrollX = scrollX;
        invalidate();
    }

    public void onSwitched(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        int tabWidth = getWidth() / getChildCount();
        // One page step including the margin. It is 0 until the pager has been laid out.
        int pageWidth = pager != null && pager.getWidth() > 0 ? pager.getWidth() + pager.getPageMargin() : 0;
        // For example, with 120px tabs, 720px pages, no margin and scrollX 360 (halfway to page
        // 1), left = 360*120/720 = 60. Until the pager has a width, the bar sits under the current
        // tab.
        float left = pageWidth > 0 ? (float) scrollX * tabWidth / pageWidth : current * tabWidth;
        canvas.drawRect(left, getHeight() - barHeight, left + tabWidth, getHeight(), barPaint);
    }
}
