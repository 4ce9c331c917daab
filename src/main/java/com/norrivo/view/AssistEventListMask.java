/*
 * Full-screen popup mask inflated from a fixed layout, made through a static factory and shown
 * centered over any anchor view; its close button dismisses it.
 */
package com.norrivo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.norrivo.R;

public class AssistEventListMask extends PopupWindow implements View.OnClickListener {
	public static AssistEventListMask getInstance(Context context) {
		View v = View.inflate(context, R.layout.pop_assist_event_list_mask, null);
		return new AssistEventListMask(context, v);
	}

	private AssistEventListMask(Context context, View v) {
		super(v);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Setting a background, even one wrapping a null bitmap, lets the focusable popup close on
		// outside touch and the back key.
		setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				(Bitmap) null));
		View closeBtn = v.findViewById(R.id.assist_event_list_mask_close);
		closeBtn.setOnClickListener(this);
	}

	public void show(View v) {
		showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
