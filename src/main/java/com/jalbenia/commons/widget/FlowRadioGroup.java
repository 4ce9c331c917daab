/*
 * RadioGroup whose measure and layout are replaced by FlowLinearLayout's row helpers. The buttons
 * wrap into rows while RadioGroup's checking logic is left unchanged.
 */
package com.jalbenia.commons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup that lays its buttons out left to right and starts a new row when the next one
 * does not fit, like FlowLinearLayout; one button of the group is checked at a time.
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // RadioGroup's layout params extend LinearLayout's, so the MarginLayoutParams cast in
        // measureRows holds.
        int[] size = FlowLinearLayout.measureRows(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l is this group's final width, which layoutRows breaks rows against.
        FlowLinearLayout.layoutRows(this, r - l);
    }
}
