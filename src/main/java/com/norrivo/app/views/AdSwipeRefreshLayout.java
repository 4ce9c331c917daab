/*
 * Adds autoRefresh, which shows the spinner and runs the refresh listener from code, the same path
 * a pull takes.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout that can also start a refresh from code, as if the user had pulled.
 */
public class AdSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Kept here because SwipeRefreshLayout offers no getter for its listener.
     */
    private OnRefreshListener mListener;

    public AdSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AdSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        // The listener is still given to the superclass, so refreshes started by a pull keep
        // working.
        super.setOnRefreshListener(listener);
        mListener = listener;
    }

    /**
     * Shows the spinner and calls the refresh listener. Both happen once the layout has been laid
     * out, since a spinner set before the first layout is not drawn.
     */
    public void autoRefresh() {
        // post queues the work on the UI thread, to run after the messages already waiting, such
        // as the first layout.
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                if (mListener != null) {
                    // setRefreshing(true) from code only shows the spinner and does not notify the
                    // listener, so the listener is called here.
                    mListener.onRefresh();
                }
            }
        });
    }
}
