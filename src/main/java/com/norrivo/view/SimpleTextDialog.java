/*
 * A small confirm/cancel dialog. The constructor inflates a layout holding a title, content text
 * and two buttons, sizes the window to wrap its content and centers it, then registers itself as
 * the click listener of both buttons. Callers fill the texts through either init overload before
 * showing it. onClick dismisses the dialog first and then tells the optional DialogCallback which
 * button was pressed.
 */
package com.norrivo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.jalbenia.commons.util.StringUtil;

public class SimpleTextDialog extends Dialog implements View.OnClickListener {
	Context context;

	private TextView titleTv;
	private TextView contentTv;
	private Button cancelBtn;
	private Button confirmBtn;

	DialogCallback listener;

	public SimpleTextDialog(Context context, DialogCallback listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		View view = View.inflate(context, R.layout.dialog_text, null);
		// The no-title feature is requested before setContentView, because Window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window mWindow = getWindow();
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(view);

		confirmBtn = (Button) view.findViewById(R.id.dialog_text_confirm);
		cancelBtn = (Button) view.findViewById(R.id.dialog_text_cancel);
		titleTv = (TextView) view.findViewById(R.id.dialog_text_title);
		contentTv = (TextView) view.findViewById(R.id.dialog_text_content);

		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * A null or empty argument, as judged by StringUtil.isNotEmpty, leaves that view's current
	 * text unchanged, such as the default set in the layout.
	 */
	public void init(String title, String content, String confirm, String cancel) {
		if (StringUtil.isNotEmpty(title)) {
			titleTv.setText(title);
		}
		if (StringUtil.isNotEmpty(content)) {
			contentTv.setText(content);
		}
		if (StringUtil.isNotEmpty(confirm)) {
			confirmBtn.setText(confirm);
		}
		if (StringUtil.isNotEmpty(cancel)) {
			cancelBtn.setText(cancel);
		}
	}

	/**
	 * All four ids are resolved with getString before delegating, so each one must name a string
	 * resource.
	 */
	public void init(int title, int content, int confirm, int cancel) {
		init(context.getString(title), context.getString(content), context.getString(confirm), context.getString(cancel));
	}

	@Override
	public void onClick(View v) {
		// Both branches dismiss before calling back, so the callback runs after the dialog is
		// closed. With a null listener, a click only dismisses.
		switch (v.getId()) {
		case R.id.dialog_text_confirm:
			dismiss();
			if (listener != null) {
				listener.onConfirm(v);
			}
			break;

		case R.id.dialog_text_cancel:
			dismiss();
			if (listener != null) {
				listener.onCancel(v);
			}
			break;
		}
	}

	public interface DialogCallback {

		void onConfirm(View v);

		void onCancel(View v);
	}
}
