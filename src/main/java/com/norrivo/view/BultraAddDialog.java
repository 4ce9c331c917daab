/*
 * Dialog that collects a width and a height as text and reports a confirmed entry through a
 * listener, together with a side flag given at show time. init() must run once before
 * show(boolean), since it inflates the layout and binds the fields that show() clears. The
 * listener receives only the flag and reads the text back through getResult().
 */
package com.norrivo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norrivo.R;
import com.norrivo.utils.ToastHelper;
import com.jalbenia.commons.util.StringUtil;

public class BultraAddDialog extends Dialog implements View.OnClickListener{
	Context context;
	OnAddListener listener;
	public BultraAddDialog(Context context, OnAddListener onAddListener) {
		super(context);
		this.context = context;
		this.listener = onAddListener;
	}
	EditText width;
	EditText height;
	public interface OnAddListener{
		void onAdd(View v,boolean isLeft);
	}
	boolean isLeft;
	public void init() {
		View v = View.inflate(context, R.layout.dialog_bultra_add, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(v);
		// With no listener, neither button gets a click handler.
		if(listener != null) {
			View confirm = v.findViewById(R.id.pop_bultra_add_confirm);
			View quit = v.findViewById(R.id.pop_bultra_add_cancel);
			confirm.setOnClickListener(this);
			quit.setOnClickListener(this);
		}

		width = (EditText) v.findViewById(R.id.dialog_bultra_add_width);
		height = (EditText) v.findViewById(R.id.dialog_bultra_add_height);
	}
	
	/**
	 * Clears both fields on every show, so a reused dialog never keeps the previous entry.
	 */
	public void show(boolean isLeft) {
		this.isLeft = isLeft;
		height.setText("");
		width.setText("");
		width.requestFocus();
		super.show();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(width, 0);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Joins the fields with a separator string resource; width 12 and height 8 give 12, then the
	 * separator, then 8.
	 */
	public String getResult() {
		return width.getText().toString() + context.getString(R.string.daily_record_bultra_point)
				+ height.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_bultra_add_confirm:
			// If either field is empty, a toast is shown and the dialog stays open.
			if(StringUtil.isEmpty(width.getText().toString()) 
					|| StringUtil.isEmpty(height.getText().toString())) {
				ToastHelper.show(context, R.string.daily_record_bultra_add);
				break;	
			}
			if(listener != null) {
				// Dismissed before the callback; the entered text stays readable through
				// getResult().
				dismiss();
				listener.onAdd(v,isLeft);
			}
			break;
		case R.id.pop_bultra_add_cancel:
			dismiss();
			break;
		default:
			break;
		}	
	}
	
}
