/*
 * Grid view that takes the full height of all its rows, so a scrolling parent does the scrolling.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView measured at most as tall as all its rows, so it shows every item without scrolling
 * itself (inside a ScrollView or a popup that scrolls).
 */
public class AdAtMostGridView extends GridView {

    public AdAtMostGridView(Context context) {
        super(context);
    }

    public AdAtMostGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets GridView measure every row. Shifting right by two
        // keeps the value inside the size bits of a MeasureSpec, so the mode bits stay intact.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
