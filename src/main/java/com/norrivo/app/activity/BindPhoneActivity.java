/*
 * Binds a phone number to the logged-in user through an SMS code. Tapping "get code" validates the
 * number and enforces a 60-second cooldown stored in shared preferences. It then runs a
 * once-per-second timer that shows the countdown on the button and starts SendVerifyCodeTask.
 * Tapping "bind" checks that the code is six characters long and posts the number and code to the
 * server. On a success reply the number is saved on the user and the screen closes.
 */
package com.norrivo.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.asyntasks.SendVerifyCodeTask;
import com.norrivo.constant.IWebParams;
import com.norrivo.net.ReqServer;
import com.norrivo.net.ResponseState;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.ToastHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 绑定手机的activity
 */
public class BindPhoneActivity extends AbsAvtivity implements View.OnClickListener {

	private EditText bind_phone_number, bind_phone_code;
	private Button bind_phone_get_code, bind_phone_bind;
	private Timer timer;

	/**
	 * Epoch milliseconds before which a new code request is refused; 0 allows a request at once.
	 */
	private long nextPermitGetCodeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded from preferences so the cooldown survives leaving the screen. After a restart the
		// button shows no countdown, but onClick still refuses taps until the saved time.
		nextPermitGetCodeTime = SPHelper.getSP(this).getLong("next_get_code_time", 0);

		setContentView(R.layout.activity_bind_phone);
		initViews();
		setListeners();
	}

	private void initViews() {
		// Created here so onClick and onDestroy always have a timer to cancel.
		timer = new Timer();
		actionBar.setTitle(R.string.my_aiding_phone);
		bind_phone_get_code = (Button) findViewById(R.id.bind_phone_get_code);
		bind_phone_number = (EditText) findViewById(R.id.bind_phone_number);
		bind_phone_bind = (Button) findViewById(R.id.bind_phone_bind);
		bind_phone_code = (EditText) findViewById(R.id.bind_phone_code);
	}

	private void setListeners() {
		bind_phone_get_code.setOnClickListener(this);
		bind_phone_bind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_phone_get_code:
			String number = bind_phone_number.getText().toString();
			if (isMobileNO(number)) {
				
				long now = System.currentTimeMillis();
				// Example: a request at t=0 sets the limit to 60,000 ms, so a tap at t=30,000
				// shows the toast and returns.
				if (now < nextPermitGetCodeTime) {
					ToastHelper.show(this, "一分钟只能发送一次验证码");
					return;
				}
				
				// Saved before the code is sent, so a failed send still starts the cooldown.
				nextPermitGetCodeTime = now + 60 * 1000;
				SPHelper.getSP(this).edit().putLong("next_get_code_time", nextPermitGetCodeTime).commit();
				
				// A cancelled Timer cannot take new tasks, so the old one is cancelled and a fresh
				// one is created.
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer runs on its own thread, so button updates are posted to the UI
						// thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								long date = System.currentTimeMillis();
								if (date < nextPermitGetCodeTime) {
									// Integer division truncates, so 59,500 ms remaining shows as
									// 59. After the limit passes, the button is re-enabled, and
									// the timer keeps ticking each second.
									int remind = (int) ((nextPermitGetCodeTime - date) / 1000);
									bind_phone_get_code.setText("再次获取(" + remind
											+ ")");
									bind_phone_get_code.setEnabled(false);
								} else {
									bind_phone_get_code.setText("获取验证码");
									bind_phone_get_code.setEnabled(true);
								}
							}
						});
					}
				}, 0, 1000);
				// Re-reads and re-validates the number before starting the task.
				sendVerifyCode();
			} else {
				ToastHelper.show(this, "手机号码不正确");
			}
			break;
		case R.id.bind_phone_bind:
			verify();
			break;

		}
	}

	private void sendVerifyCode() {
		String number = bind_phone_number.getText().toString();
		if (isMobileNO(number))
			new SendVerifyCodeTask(this, number, "绑定手机").execute("");
		else {
			ToastHelper.show(BindPhoneActivity.this, "手机号码不正确");
		}
	}

	private void verify() {

		// Only the length is checked, so a six-character code that contains non-digits is still
		// sent.
		String code = bind_phone_code.getText().toString();

		// 验证码必须是6位
		if (code.length() != 6) {
			ToastHelper.show(BindPhoneActivity.this, "验证码应为6位数");
		} else {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only what == 1 counts as success. The number is read from the field again
					// when the reply arrives, so an edit made after tapping bind is the one saved.
					if (msg.what == 1) {
						AppContext.getDbUser().setMobilenum(bind_phone_number.getText().toString());
						AppContext.updateUser();
						
						ToastHelper.show(BindPhoneActivity.this, "绑定成功");
						finish();
					}
					else {
						ToastHelper.show(BindPhoneActivity.this, "绑定失败");
					}
				}
			};

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", bind_phone_number.getText().toString());
			params.put("code", code);
			new ReqServer<ResponseState>(ResponseState.class).doReq(IWebParams.BINDER_MOBILE, params,
					handler);
		}

	}

	private static boolean isMobileNO(String mobiles) {
		// Matches 11 digits starting with 13, 15 or 18. After 15 the class [^4,\D] allows any
		// digit except 4. For example, "13812345678" matches and "15412345678" does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further countdown posts to the UI thread once the screen is destroyed.
		timer.cancel();
		super.onDestroy();
	}

}
