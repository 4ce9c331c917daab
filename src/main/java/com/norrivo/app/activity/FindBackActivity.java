/*
 * Recovers an existing account by phone number: the user requests an SMS verification code, then
 * submits the number and code to fetch the stored user. The code button is limited to one request
 * per 60 seconds through nextPermitGetCodeTime. That value is kept in shared preferences, so the
 * limit survives a restart, and a Timer ticking each second turns it into a countdown label. A
 * successful lookup stores the user id and hands off to DataHelper, whose broadcasts this
 * activity's receiver turns into either a jump to MainActivity or an error toast. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.norrivo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.asyntasks.SendVerifyCodeTask;
import com.norrivo.constant.IWebParams;
import com.norrivo.db.table.User;
import com.norrivo.net.ReqServer;
import com.norrivo.net.ResponseEntity;
import com.norrivo.utils.DataHelper;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.ToastHelper;
import com.norrivo.utils.UmengUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回用户页面
 * 
 */
public class FindBackActivity extends AbsAvtivity implements View.OnClickListener {
	private static final String TAG = "FindBackActivity";
	private EditText bind_phone_number, bind_phone_code;
	private Button bind_phone_get_code, bind_phone_bind;
	private Timer timer;
	/**
	 * Epoch milliseconds before which a new code request is refused; 0 lets the first request
	 * through at once.
	 */
	private long nextPermitGetCodeTime = 0;
	private View progressView;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_back);
		sp = SPHelper.getSP(this);
		// Restored from the same key that onClick writes, so reopening the screen within the
		// minute still blocks a second request.
		nextPermitGetCodeTime = SPHelper.getSP(this).getLong("next_get_code_time", 0);
		initViews();
		setListeners();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norrivo.intent.action.init_complete");
		intentFilter.addAction("com.norrivo.intent.action.find_back_data_fail");
		this.registerReceiver(receiver, intentFilter);
	}

	private void initViews() {
		timer = new Timer();
		bind_phone_get_code = (Button) findViewById(R.id.bind_phone_get_code);
		bind_phone_number = (EditText) findViewById(R.id.bind_phone_number);
		bind_phone_bind = (Button) findViewById(R.id.bind_phone_bind);
		bind_phone_code = (EditText) findViewById(R.id.bind_phone_code);
		progressView = findViewById(R.id.loading_layout);
	}

	private void setListeners() {
		bind_phone_get_code.setOnClickListener(this);
		bind_phone_bind.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bind_phone_get_code:
				UmengUtils.onEvent(this, "Averify");
				String phone_number = bind_phone_number.getText().toString();
				if (isMobileNO(phone_number)) {
					if (ReqServer.isNetworkAvialible(this)) {
						long now = System.currentTimeMillis();
						// Example: a request at time t sets the limit to t + 60000, so a click at
						// t + 30000 is refused here and one at t + 60000 goes through.
						if (now < nextPermitGetCodeTime) {
							ToastHelper.show(this, "一分钟只能发送一次验证码");
							break;
						}
						// The deadline is set and committed before the request is sent, so a send
						// that later fails still counts against the minute.
						nextPermitGetCodeTime = now + 60 * 1000;
						SPHelper.getSP(this).edit().putLong("next_get_code_time", nextPermitGetCodeTime).commit();
						sendVerifyCode();
					} else {
						ToastHelper.show(this, "您的网络未连接");
					}
				} else {
					ToastHelper.show(this, "手机号码不正确");
				}
				break;

			case R.id.bind_phone_bind:
				UmengUtils.onEvent(this, "Agetback");
				if (ReqServer.isNetworkAvialible(this)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Only network availability is checked here; the code length check happens
					// inside GetUserInfo.
					GetUserInfo();
				} else {
					ToastHelper.show(this, "您的网络未连接");
				}
				break;
		}
	}

	private void sendVerifyCode() {
		String verify = bind_phone_number.getText().toString();
		// Checked again because this method reads the field itself instead of receiving the number
		// from onClick.
		if (FindBackActivity.isMobileNO(verify)) {
			// Ticks every 1000 ms from now on; a further request replaces the earlier timer. Views
			// may only be touched on the UI thread, hence runOnUiThread.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							long date = System.currentTimeMillis();
							if (date < nextPermitGetCodeTime) {
								// Integer division truncates, e.g. 59500 ms left shows 59; after
								// the deadline the timer keeps ticking and re-enables the button
								// each second until it is cancelled or replaced.
								int remind = (int) ((nextPermitGetCodeTime - date) / 1000);
								bind_phone_get_code.setText("再次获取(" + remind + ")");
								bind_phone_get_code.setEnabled(false);
							} else {
								bind_phone_get_code.setText("获取验证码");
								bind_phone_get_code.setEnabled(true);
							}
						}
					});

				}
			}, 0, 1000);
			new SendVerifyCodeTask(this, verify, "找回数据").execute("");
		} else {
			ToastHelper.show(this, "手机号码不正确");
		}

	}

	private void GetUserInfo() {
		String code = bind_phone_code.getText().toString();
		// Only the length is checked, so any six characters are sent and the server decides
		// whether the code is valid.
		if (code.length() != 6) {
			ToastHelper.show(this, "验证码应为6位数");
		} else {
			progressView.setVisibility(View.VISIBLE);
			// The progress view stays visible on success; it is hidden by onPostExecute on failure
			// or by the receiver once DataHelper reports back.
			new FindBackUserTask(FindBackActivity.this).execute(IWebParams.FIND_BACK_BY_MOBILE);
		}
	}

	/**
	 * Accepts exactly 11 digits starting with 13 plus any digit, 15 plus any digit except 4, or 18
	 * plus any digit; e.g. 13812345678 passes, while 15412345678 and any 10-digit number fail.
	 */
	private static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// init_complete ends the recovery started in FindBackUserTask; this screen then opens
			// MainActivity and closes itself.
			if (intent.getAction().equals("com.norrivo.intent.action.init_complete")) {
				Log.i(TAG, "find_back_success " + System.currentTimeMillis());
				progressView.setVisibility(View.GONE);
				Intent intentInit = new Intent(context, MainActivity.class);
				startActivity(intentInit);
				finish();
			} else if (intent.getAction().equals("com.norrivo.intent.action.find_back_data_fail")) {
				progressView.setVisibility(View.GONE);
				// 从网络获取用户数据失败
				ToastHelper.show(context, R.string.login_find_back_error);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its task no longer posts updates to the views of a destroyed
		// activity.
		timer.cancel();
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	/**
	 * Posts the typed number and code to the URL passed as the first parameter and returns the
	 * recovered User, or null on any failure.
	 */
	class FindBackUserTask extends AsyncTask<String, Void, User> {
		private Context context;

		public FindBackUserTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected User doInBackground(String... params) {
			String mobile = bind_phone_number.getText().toString();
			String code = bind_phone_code.getText().toString();
			HttpClientImp httpClientImp = HttpClientImp.getHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			User user = null;
			try {
				String result = httpClientImp.postForString(params[0], nameValuePairs);
				Gson gson = new Gson();
				ResponseEntity<User> responseEntity = gson.fromJson(result, new TypeToken<ResponseEntity<User>>() {
				}.getType());
				// Status "0" is the only success case; any other status leaves user null and
				// onPostExecute shows the code error.
				if ("0".equals(responseEntity.getStatus())) {
					user = responseEntity.getContent();
					String primaryId = user.getId();
					// The id is saved and used as the push alias before the user becomes the app's
					// current user and the data download starts.
					sp.edit().putString("primary_id", primaryId).commit();
					JPushInterface.setAlias(context, primaryId, null);// 设置别名,以便推送消息
					user.setPregnancymodel(0);
					AppContext.setUser(user);
					new DataHelper(context).findBackUserData();// 异步从网络获取用户数据,成功后发送广播完成一部分初始化
				}
			} catch (Exception e) {
				// Any exception, including a network error or a response Gson cannot map, ends
				// here and leaves user null; only a non-empty message is logged.
				if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
					Log.e(TAG, e.getMessage());
				}
			}

			return user;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			// A non-null result needs nothing here, because the receiver hides the progress view
			// when the recovery broadcast arrives.
			if (result == null) {
				progressView.setVisibility(View.GONE);
				ToastHelper.show(context, R.string.login_code_error);
			}
		}

	}

}
