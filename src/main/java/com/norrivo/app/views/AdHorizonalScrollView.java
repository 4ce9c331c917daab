/*
 * A HorizontalScrollView whose touch interception depends on flag: at -1 it intercepts as usual,
 * and at any other value it never intercepts, leaving every touch to its children.
 */
package com.norrivo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class AdHorizonalScrollView extends HorizontalScrollView {

	private int flag = -1;
	

	public AdHorizonalScrollView(Context context) {
		super(context);
	}

	public AdHorizonalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AdHorizonalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (flag == -1) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}
}
