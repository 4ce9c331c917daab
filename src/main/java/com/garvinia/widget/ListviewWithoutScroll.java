/*
 * ListView that takes the full height of all its rows, so an outer scrolling parent does the
 * scrolling.
 */
package com.garvinia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows and never scrolls itself, for use inside a scrolling
 * parent.
 */
public class ListviewWithoutScroll extends ListView {

    public ListviewWithoutScroll(Context context) {
        super(context);
    }

    public ListviewWithoutScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the list take the total height of its rows. The
        // shift keeps that size within the bits MeasureSpec reserves for sizes.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
