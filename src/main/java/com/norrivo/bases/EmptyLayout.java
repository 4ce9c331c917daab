/*
 * A centered TextView used as a status panel. setErrorType stores the state and shows the matching
 * text. It makes the panel clickable only in the error state, so the retry listener fires only
 * there, and it hides the panel for state 4. A new panel starts hidden.
 */
package com.norrivo.bases;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The list screen's state panel: 1 network error (tap to retry), 2 loading, 4 hidden.
 */
public class EmptyLayout extends TextView {
    private int errorState = 4;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setErrorType(4);
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setErrorType(int type) {
        errorState = type;
        setClickable(type == 1);
        if (type == 1) {
            setText("网络错误，点击重试");
        } else if (type == 2) {
            setText("加载中…");
        }
        // Any type other than 4, an unknown one included, leaves the panel visible with whatever
        // text it last had.
        setVisibility(type == 4 ? View.GONE : View.VISIBLE);
    }

    public int getErrorState() {
        return errorState;
    }
}
