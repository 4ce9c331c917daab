/*
 * Focus listener to attach to input fields; gaining focus does nothing.
 */
package com.jalbenia.commons;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard when the field it listens to loses the focus.
 */
public class HideSoftInputListener implements View.OnFocusChangeListener {
	private final Activity activity;

	public HideSoftInputListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The window token of the view losing focus names which window's keyboard to close.
			// HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
