/*
 * Flow layout built on LinearLayout. onMeasure and onLayout both hand off to static helpers that
 * walk the visible children in order. A new row starts when a child's box, margins included, would
 * pass the content width. measureRows must run first, because layoutRows only reads the measured
 * sizes it leaves on each child. Both helpers use the same break rule, so the laid-out rows match
 * the measured ones when the layout width equals the measured width.
 */
package com.jalbenia.commons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit in
 * the width left, like words in a paragraph. Children keep their own size and margins; the rows
 * are as tall as their tallest child.
 */
public class FlowLinearLayout extends LinearLayout {

    public FlowLinearLayout(Context context) {
        super(context);
    }

    public FlowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children added without layout params wrap their content.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // LinearLayout.LayoutParams extend MarginLayoutParams, which is the type measureRows and
        // layoutRows cast to.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = measureRows(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l is the width this group was finally given.
        layoutRows(this, r - l);
    }

    /**
     * Measures the group's children in rows as wide as the group allows; answers the group's
     * measured width and height. FlowRadioGroup lays out its buttons the same way.
     */
    static int[] measureRows(ViewGroup group, int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means there is no limit, so all children go into one row.
        int maxLineWidth = Integer.MAX_VALUE;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            maxLineWidth = MeasureSpec.getSize(widthMeasureSpec) - group.getPaddingLeft() - group.getPaddingRight();
        }
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // GONE children take no room and never start a row.
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // The group's padding and the child's margins are taken off the group's spec, so a
            // MATCH_PARENT child fills the content width of one row.
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, group.getPaddingLeft() + group.getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, group.getPaddingTop() + group.getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // lineWidth > 0 keeps a child wider than the row from leaving an empty row above it;
            // it gets a row of its own and overflows. For example, with a row width of 300 and
            // children of 120, 120 and 100, 240 + 100 > 300 starts row two.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is only counted once the loop has ended.
        width = Math.max(width, lineWidth);
        height += lineHeight;
        // resolveSize fits the wanted size to the spec: an EXACTLY size wins, AT_MOST caps the
        // wanted size, and UNSPECIFIED takes it.
        return new int[]{
                resolveSize(width + group.getPaddingLeft() + group.getPaddingRight(), widthMeasureSpec),
                resolveSize(height + group.getPaddingTop() + group.getPaddingBottom(), heightMeasureSpec)};
    }

    /** Places the measured children in rows of the given width. */
    static void layoutRows(ViewGroup group, int groupWidth) {
        int maxLineWidth = groupWidth - group.getPaddingLeft() - group.getPaddingRight();
        int x = 0;
        // y starts below the top padding. x counts from the left padding, which is added when each
        // child is placed.
        int y = group.getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same break rule as in measureRows, so each child lands in the row it was measured
            // into.
            if (x > 0 && x + childWidth > maxLineWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // Each margin stays outside the child's bounds, and the next child starts after this
            // one's right margin.
            int left = group.getPaddingLeft() + x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
