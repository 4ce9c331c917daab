/*
 * Full-screen popup showing a guide layout, where -1 for width and height is MATCH_PARENT. A tap
 * anywhere on the content dismisses it, and show centres it over the given parent.
 */
package com.norrivo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.norrivo.R;

public class MainGuideView extends PopupWindow implements View.OnClickListener{

	public MainGuideView(Context context) {
		View view = View.inflate(context, R.layout.pop_main_guide, null);
		view.setOnClickListener(this);
		setContentView(view);
		setWidth(-1);
		setHeight(-1);
	}

	public void show(View parent){
		showAtLocation(parent, Gravity.CENTER,0,0);
	}


	@Override
	public void onClick(View v) {
		dismiss();
	}
}
