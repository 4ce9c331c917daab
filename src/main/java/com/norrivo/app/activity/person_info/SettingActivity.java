/*
 * Shows the signed-in user's phone number and offers two actions: opening the personal info
 * screen, or signing out. Signing out clears stored profile data, resets the JPush alias, opens
 * the quick login screen and broadcasts a log-out action. This screen also listens for that same
 * action so that every open copy of it closes. The receiver is registered in onCreate and
 * unregistered in onDestroy, so those two calls must stay paired.
 */
package com.norrivo.app.activity.person_info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.activity.sign_login.QuickLoginActivity;
import com.norrivo.entity.User;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.SharedPreferenceHelper;

public class SettingActivity extends GeneralActivity implements View.OnClickListener {

	private TextView mPhoneSettingTv;
	private User user;
	private DatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setBack();
		setTitle(getString(R.string.title_setting));
		initView();
		initData();
		// Resets the shared user-info-updated flag each time this screen is created.
		AppContext.getInstance().setIsUserInfoUpdated(false);
		// Listens for the log-out action, including the one this screen sends itself from onClick.
		registerReceiver(receiver, new IntentFilter("com.norrivo.log_out"));
	}

	private void initData() {
		user = AppContext.getInstance().getUser_2();
		// Needs a signed-in user; if getUser_2 returned null, this line would throw a
		// NullPointerException.
		mPhoneSettingTv.setText(user.getMobilenum());
	}

	private void initView() {
		mPhoneSettingTv = (TextView) findViewById(R.id.tv_setting_phone);
		findViewById(R.id.ll_setting_personal_info).setOnClickListener(this);
		findViewById(R.id.bt_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_setting_personal_info:
				startActivity(new Intent(this, PersonalInfoActivity.class));
				break;

			case R.id.bt_exit:
				// Clears stored data first, so the old user's data is gone before the login screen
				// opens.
				clearData();
				finish();
				JPushInterface.setAlias(this, "", null);
				startActivity(new Intent(this, QuickLoginActivity.class));
				// Lets other screens registered for this action close themselves; this screen also
				// receives it, but it has already called finish.
				sendBroadcast(new Intent("com.norrivo.log_out"));
				break;

			default:
				break;
		}
	}

	/**
	 * 清除信息
	 */
	private void clearData() {
		databaseHelper = DatabaseHelper.getInstance(this);
		// Removes the cached physical info entry; commit writes to preferences synchronously.
		SharedPreferenceHelper.getInstance().getSP().edit().putString("physicalInfo", null).commit();
		AppContext.getInstance().setUser((User) null);
		Log.d("user_clear","success");
		databaseHelper.clearData();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits this action, so this check repeats it as a guard.
			if ("com.norrivo.log_out".equals(intent.getAction()))
				finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
