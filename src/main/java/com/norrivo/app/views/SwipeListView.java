/*
 * Slides rows sideways under a horizontal drag by scrolling the row view. Every touch goes through
 * onDown, which finds the row under the finger and closes any other open row. decideDirection then
 * fixes the gesture as horizontal or vertical once it passes the touch slop. A horizontal drag
 * moves the row. On release the row snaps open or shut by the half-width rule, and mShownItemView
 * records which row is open. A data change closes the open row through the registered observer.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left under a horizontal swipe to show a view on their right, e.g. a
 * delete button. A row is its front view, as wide as the list, followed by a back view
 * getRightViewWidth() pixels wide (the adapter sizes both); sliding scrolls the row. A row
 * swiped past half the back view's width stays open until another row is touched or the data
 * changes.
 */
public class SwipeListView extends ListView {

    /**
     * Width of the right view in dp, converted to pixels in the constructor.
     */
    private static final int RIGHT_VIEW_WIDTH_DP = 80;

    private final int mRightViewWidth;
    /**
     * Distance in pixels a finger must move before a drag counts as horizontal or vertical.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * At most one of these is true during a gesture. Both are reset on every down.
     */
    private boolean mIsHorizontal;
    private boolean mIsVertical;
    /** Row under the finger. */
    private View mCurrentItemView;
    /** Row whose right view is open. */
    private View mShownItemView;
    /**
     * Kept so the observer can be taken off the old adapter when a new one is set.
     */
    private ListAdapter mAdapter;
    /**
     * Recycled row views keep their scroll offset. Closing the open row on any data change stops
     * another item from showing up open.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            hideRight();
        }

        @Override
        public void onInvalidated() {
            hideRight();
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, 80 dp at density 2.0 gives 160 pixels.
        mRightViewWidth = (int) (RIGHT_VIEW_WIDTH_DP * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Width in pixels of the view each row shows on its right.
     */
    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without this the old adapter would keep calling hideRight on this list.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        super.setAdapter(adapter);
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down is seen here as well, so onDown also runs when a child such as the
                // right view's button takes the touch.
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe that starts on a clickable child (the right view) is taken over here.
                if (decideDirection(ev) && mIsHorizontal) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the event that first decides the direction sends the cancel.
                if (decideDirection(ev) && mIsHorizontal) {
                    // The list stops treating the gesture as a tap, long press or scroll.
                    cancelSuper(ev);
                }
                if (mIsHorizontal) {
                    if (mCurrentItemView != null) {
                        // An open row starts at full scroll, so dragging right closes it. A closed
                        // row starts at 0.
                        int start = mCurrentItemView == mShownItemView ? mRightViewWidth : 0;
                        // Finger moves left, scroll grows. For example, with width 160 on a closed
                        // row, dragging 60 pixels left gives 0 - (-60) = 60, and the result is
                        // clamped to 0..160.
                        int scrollX = start - (int) (ev.getX() - mDownX);
                        mCurrentItemView.scrollTo(Math.max(0, Math.min(mRightViewWidth, scrollX)), 0);
                    }
                    // Moves are consumed while swiping, so the list does not scroll.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsHorizontal) {
                    if (mCurrentItemView != null) {
                        // Past half the width the row opens fully, otherwise it closes. For
                        // example, with width 160, a scroll of 90 opens and 70 closes.
                        if (mCurrentItemView.getScrollX() > mRightViewWidth / 2) {
                            mCurrentItemView.scrollTo(mRightViewWidth, 0);
                            mShownItemView = mCurrentItemView;
                        } else {
                            mCurrentItemView.scrollTo(0, 0);
                            // A row that was open and is now dragged shut is no longer recorded as
                            // open.
                            if (mShownItemView == mCurrentItemView) {
                                mShownItemView = null;
                            }
                        }
                    }
                    mIsHorizontal = false;
                    // Consumed so a swipe does not also count as a row click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mIsHorizontal = false;
        mIsVertical = false;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition().
        mCurrentItemView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // Touching the open row again keeps it open so it can be dragged shut or its right view
        // tapped. Any other touch, including empty space, closes it.
        if (mShownItemView != null && mShownItemView != mCurrentItemView) {
            hideRight();
        }
    }

    /**
     * Decides once per gesture, after the finger has moved past the touch slop, whether it is a
     * horizontal swipe or a vertical scroll. Returns true on the event that decides.
     */
    private boolean decideDirection(MotionEvent ev) {
        if (mIsHorizontal || mIsVertical) {
            // Once a direction is set it does not change for the rest of the gesture.
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Horizontal needs more than the slop and more x than y. A diagonal drag with dy at least
        // dx counts as vertical once dy passes the slop.
        if (dx > mTouchSlop && dx > dy) {
            mIsHorizontal = true;
            return true;
        }
        if (dy > mTouchSlop) {
            mIsVertical = true;
            return true;
        }
        return false;
    }

    private void cancelSuper(MotionEvent ev) {
        // A copy is cancelled, so the caller's event is left unchanged. The copy is recycled after
        // use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void hideRight() {
        if (mShownItemView != null) {
            // Scrolling back to 0 closes the row without animation.
            mShownItemView.scrollTo(0, 0);
            mShownItemView = null;
        }
    }
}
