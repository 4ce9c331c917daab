/*
 * A centred, non-cancellable dialog with no title that offers three buttons and reports the tapped
 * one as type 0, 1 or 2 through an optional callback. setOnCallBackLiserner returns the dialog so
 * it can be chained.
 */
package com.norrivo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.norrivo.R;

public class InterCourseView extends Dialog implements View.OnClickListener {

	public InterCourseView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key and outside touches cannot close it, so a button tap is the only way out.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		View view = View.inflate(context, R.layout.dialog_intercourse, null);
		view.findViewById(R.id.task_intercourse_btn_1).setOnClickListener(this);
		view.findViewById(R.id.task_intercourse_btn_2).setOnClickListener(this);
		view.findViewById(R.id.task_intercourse_btn_3).setOnClickListener(this);
		setContentView(view);
		
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the callback runs. A view id that matches no case keeps type 0,
		// the same as the first button.
		dismiss();
		int type = 0;
		switch (v.getId()) {
		case R.id.task_intercourse_btn_1:
				type = 0;
				break;
		case R.id.task_intercourse_btn_2:
				type = 1;
			break;
		case R.id.task_intercourse_btn_3:
				type = 2;
		}
			
		if(liserner != null)	
			liserner.onCallBack(type);
	}

	private OnCallBackLiserner liserner;

	public InterCourseView setOnCallBackLiserner(OnCallBackLiserner liserner) {
		this.liserner = liserner;
		return this;
	}

	public interface OnCallBackLiserner {

		void onCallBack(int type);
	}
}
