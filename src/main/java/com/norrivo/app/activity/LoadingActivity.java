/*
 * onCreate sets the request headers, fires the points-rules request and then shows the guide for a
 * result or goes straight on. enter picks the next screen by whether a user is stored, and
 * finishes this one, so back from the next screen does not come back here.
 */
package com.norrivo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrivo.AppContext;
import com.norrivo.app.activity.ask_doctor.ShowIntegralActivity;
import com.norrivo.app.activity.sign_login.QuickLoginActivity;
import com.norrivo.utils.SharedPreferenceHelper;

/**
 * The launcher: the guide on the first run, then the main screen for a logged-in user, else the
 * login screen. It loads the points rules, which the screens that earn or spend points read.
 */
public class LoadingActivity extends Activity {
	private static final int REQUEST_GUIDE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any request is queued, including the one on the next line.
		SharedPreferenceHelper.getInstance().setSecurityHeader(this);
		// With no adapter, the reply is only saved to the local table.
		ShowIntegralActivity.loadIntegralConfig(getApplicationContext(), null);
		if (SharedPreferenceHelper.getInstance().getIsFirstTimeLogin()) {
			startActivityForResult(new Intent(this, SplashActivity.class), REQUEST_GUIDE);
		} else {
			enter();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The guide ends with result 1 on its last page; leaving it with back closes the app.
		if (resultCode == 1) {
			SharedPreferenceHelper.getInstance().setFirstTimeLogin(false);
			enter();
		} else {
			finish();
		}
	}

	private void enter() {
		// getUser_2 reads the local user table on the main thread.
		Class<?> next = AppContext.getUser_2() == null ? QuickLoginActivity.class : MainActivity.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
