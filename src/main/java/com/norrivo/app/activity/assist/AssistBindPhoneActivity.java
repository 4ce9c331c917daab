/*
 * Lets the user sign in or bind a phone number with an SMS verification code, in one of two modes
 * chosen by the INIT extra. In init mode it hides the action bar, shows a two-page guide pager and
 * registers a receiver. Login then runs GetUserTask, which posts to FIND_BACK_BY_MOBILE and, on
 * success, waits for a broadcast before opening MainActivity or InitialInfoActivity. In the other
 * mode it runs VerifyCodeTask against BINDER_MOBILE and returns RESULT_OK to the caller. A
 * 60-second request cooldown is kept in shared preferences under "next_get_code_time", and a Timer
 * ticks countDown once a second to update the button.
 */
package com.norrivo.app.activity.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.AbsAvtivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.asyntasks.SendVerifyCodeTask;
import com.norrivo.constant.IWebParams;
import com.norrivo.db.table.User;
import com.norrivo.net.ResponseEntity;
import com.norrivo.net.ResponseState;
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
 * 重新登录界面
 */
public class AssistBindPhoneActivity extends AbsAvtivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Intent extra key. Passing true selects the first-launch recovery flow; when it is absent,
	 * the default false selects the binding flow.
	 */
	public static final String INIT = "init";

	/**
	 * 手机号
	 */
	private EditText phoneEt;
	/**
	 * 验证码
	 */
	private EditText codeEt;
	/**
	 * 获取验证码
	 */
	private Button getCodeBtn;
	/**
	 * 验证倒计时
	 */
	private Timer timer;
	/**
	 * 下次允许获取验证码的时间
	 */
	private long nextPermitGetCodeTime = 0;

	/**
	 * 是否初始化
	 */
	boolean init;

	/**
	 * Page indicator dots, looked up only in init mode; onPageSelected uses them, and the pager
	 * listener is attached only in that same branch.
	 */
	private ImageView pointLeft, pointRight;

	/**
	 * Assigned at the end of initView; the receiver and both tasks hide it to end the loading
	 * state.
	 */
	private View progressView;

	/**
	 * Registered only in init mode. GetUserTask itself sends init_complete for a new user.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.norrivo.intent.action.init_complete")) {
				progressView.setVisibility(View.GONE);
				// With initial info already stored, the user goes straight to the main screen;
				// otherwise they must fill it in first.
				if (AppContext.hasInitInfo()) {
					startActivity(new Intent(context,
							MainActivity.class));
				} else {
					startActivity(new Intent(context,
							InitialInfoActivity.class));
				}
				// Closes this screen so Back does not return to the login form after navigation.
				finish();
			} else if (intent
					.getAction()
					.equals("com.norrivo.intent.action.find_back_data_fail")) {
				progressView.setVisibility(View.GONE);
				// The progress view is hidden and the user stays here to retry.
				ToastHelper.show(context, R.string.login_find_back_error);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assist_login);
		// Must be read before initView, which branches on it.
		init = getIntent().getBooleanExtra(INIT, false);

		timer = new Timer();
		// Restores the cooldown deadline saved in onClick, so it survives leaving and reopening
		// the screen; an absent key gives 0, which lets a code be requested at once.
		nextPermitGetCodeTime = SPHelper.getSP(this).getLong(
				"next_get_code_time", 0);

		initView();

		if (init) {
			actionBar.hide();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.norrivo.intent.action.init_complete");
			filter.addAction("com.norrivo.intent.action.find_back_data_fail");
			// Matched by the unregister in onDestroy, which uses the same init condition.
			registerReceiver(receiver, filter);
		}
	}

	private void initView() {
		if (init) {
			// viewpager
			List<View> viewList = new ArrayList<View>();
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.assist_login_guide1);
			ImageView iv1 = new ImageView(this);
			iv1.setImageResource(R.drawable.assist_login_guide2);
			viewList.add(iv);
			viewList.add(iv1);
			ViewPager viewPager = (ViewPager) findViewById(R.id.assist_login_viewpager);
			viewPager.setAdapter(new MyAdapter(viewList));
			viewPager.setOnPageChangeListener(this);
			pointLeft = (ImageView) findViewById(R.id.first_launch_point_left);
			pointRight = (ImageView) findViewById(R.id.first_launch_point_right);

			findViewById(R.id.assist_login_back).setOnClickListener(this);

		} else {
			// Binding mode: the guide pager is hidden and a text hint is shown instead.
			findViewById(R.id.assist_login_viewpager_layout).setVisibility(
					View.GONE);
			((TextView) findViewById(R.id.assist_login_hint))
					.setVisibility(View.VISIBLE);
		}

		phoneEt = (EditText) findViewById(R.id.assist_login_phone);
		codeEt = (EditText) findViewById(R.id.assist_login_code);
		getCodeBtn = (Button) findViewById(R.id.assist_login_getcode_btn);
		getCodeBtn.setOnClickListener(this);
		findViewById(R.id.assist_login_btn).setOnClickListener(this);

		// If a cooldown is still running, ticking resumes at once (delay 0, period 1000 ms) so the
		// button shows the remaining seconds.
		if (System.currentTimeMillis() < nextPermitGetCodeTime) {
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					countDown();
				}
			}, 0, 1000);
		}

		progressView = findViewById(R.id.loading_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.assist_login_back:
			finish();
			break;
		case R.id.assist_login_getcode_btn:
			UmengUtils.onEvent(this, init ? "Verify"
					: "VerifySwitch");
			String phoneNo = phoneEt.getText().toString();
			if (isMobileNO(phoneNo)) {
				// Example: a click at time t sets the deadline to t+60000, and the button then
				// counts down from 60.
				nextPermitGetCodeTime = System.currentTimeMillis() + 60000;
				SPHelper.getSP(this).edit()
						.putLong("next_get_code_time", nextPermitGetCodeTime)
						.commit();
				// countDown cancels and nulls the timer when the cooldown ends, and a cancelled
				// Timer cannot be scheduled again, so a new one is created here.
				if (timer == null) {
					timer = new Timer();
				}
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						countDown();
					}
				}, 0, 1000);

				// The request is only sent after the number passes isMobileNO; the cooldown starts
				// before the request completes.
				new SendVerifyCodeTask(this, phoneNo, "登录APP")
						.execute("");
			} else {
				ToastHelper.show(this, R.string.login_phone_error);
			}
			break;
		case R.id.assist_login_btn:
			UmengUtils.onEvent(this, init ? "Blogin"
					: "LoginSwitch");
			// Hides the keyboard so the toast or progress view is not covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			String phoneNo1 = phoneEt.getText().toString();
			String code = codeEt.getText().toString();
			if (StringUtil.isEmpty(phoneNo1) || !isMobileNO(phoneNo1)) {
				ToastHelper.show(this, R.string.login_phone_error);
			} else if (StringUtil.isEmpty(code) || code.length() < 6) {
				ToastHelper.show(this, R.string.login_code_uncomplete);
			} else {
				progressView.setVisibility(View.VISIBLE);
				// Init mode recovers an account; otherwise the current local user is bound to the
				// number.
				if (init) {
					new GetUserTask(this, phoneNo1, code).execute("");
				} else {
					new VerifyCodeTask(this, phoneNo1, code).execute("");
				}
			}
			break;
		}
	}

	/**
	 * 计算验证码获取倒计时
	 */
	private void countDown() {
		// TimerTask runs on the timer's background thread, so the view updates are posted to the
		// UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				long date = System.currentTimeMillis();
				if (date < nextPermitGetCodeTime) {
					// Integer division truncates: for example, 59,500 ms remaining shows as 59.
					int remind = (int) ((nextPermitGetCodeTime - date) / 1000);
					getCodeBtn.setText(String.format(
							getString(R.string.login_reget_code), remind));
					getCodeBtn.setEnabled(false);
					getCodeBtn.setTextColor(getResources().getColor(
							R.color.text_color));
				} else {
					getCodeBtn.setText(R.string.login_get_code);
					getCodeBtn.setEnabled(true);
					getCodeBtn.setTextColor(getResources().getColor(
							R.color.white));
					// Once the deadline has passed, ticking stops; nulling the field tells onClick
					// to build a fresh Timer next time.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			}
		});
	}

	/**
	 * 判定是否为手机号码
	 * 
	 * @param mobiles
	 * @return
	 */
	private boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: prefix 13x, 15x except 154, or 18x, followed by 8 digits. For
		// example, "13812345678" matches, while "15412345678" and the 10-digit "1381234567" do
		// not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Position 0 highlights the left dot; the adapter holds only two pages, so any other
		// position means the right one.
		if (arg0 == 0) {
			pointLeft.setImageResource(R.drawable.first_launch_point_blue);
			pointRight.setImageResource(R.drawable.first_launch_point_grey);
		} else {
			pointLeft.setImageResource(R.drawable.first_launch_point_grey);
			pointRight.setImageResource(R.drawable.first_launch_point_blue);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (init && receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 验证码AsyncTask
	 */
	private class VerifyCodeTask extends AsyncTask<String, Void, ResponseState> {

		private static final String TAG = "VerifyCodeTask";

		/** 手机号 */
		private String mobile;
		/** 验证码 */
		private String code;
		private Context context;

		public VerifyCodeTask(Context context, String mobile, String code) {
			this.mobile = mobile;
			this.code = code;
			this.context = context;
		}

		@Override
		protected ResponseState doInBackground(String... params) {
			HttpClientImp httpClientImp = HttpClientImp.getHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			ResponseState responseState = null;

			try {
				String response = httpClientImp.postForString(
						IWebParams.BINDER_MOBILE, nameValuePairs);
				// Stays null if the request or parsing throws, and onPostExecute treats null as
				// failure.
				responseState = new Gson().fromJson(response,
						ResponseState.class);
			} catch (Exception e) {
				if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
					Log.e(TAG, e.getMessage());
				}

			}

			return responseState;
		}

		@Override
		protected void onPostExecute(ResponseState result) {
			super.onPostExecute(result);
			progressView.setVisibility(View.GONE);
			// Status "0" means the code was accepted. The stored user gets the mobile number and
			// pregnancymodel 1, is persisted through updateUser, and RESULT_OK goes back to the
			// caller.
			if (result != null && "0".equals(result.getStatus())) {
				User user = AppContext.getDbUser();
				user.setPregnancymodel(1);
				user.setMobilenum(mobile);
				AppContext.updateUser();

				setResult(RESULT_OK);
				finish();
			} else {
				ToastHelper.show(context, R.string.login_code_error);
			}
		}
	}

	/**
	 * 获取用户信息AsyncTask
	 */
	private class GetUserTask extends AsyncTask<String, Void, String> {

		private static final String TAG = "GetUserTask";

		/** 新用户 */
		private static final String NEW_USER = "2";
		/** 手机号或验证码不匹配 */
		private static final String ERROR_CODE = "3";

		/** 手机号 */
		private String mobile;
		/** 验证码 */
		private String code;
		private Context context;

		public GetUserTask(Context context, String mobile, String code) {
			this.mobile = mobile;
			this.code = code;
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns the raw body so onPostExecute can parse it twice: first as ResponseState for
			// the status, then as ResponseEntity<User> for the content.
			HttpClientImp httpClientImp = HttpClientImp.getHttpClient();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			String response = null;

			try {
				response = httpClientImp.postForString(
						IWebParams.FIND_BACK_BY_MOBILE, nameValuePairs);
			} catch (Exception e) {
				if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
					Log.e(TAG, e.getMessage());
				}

			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				ResponseState responseState = null;
				try {
					responseState = new Gson().fromJson(result,
							ResponseState.class);
				} catch (Exception e) {
					Log.e(TAG, "Unable to parse response");
				}
				if (responseState == null) {
					progressView.setVisibility(View.GONE);
					ToastHelper.show(context, R.string.login_fail);
					return;
				}

				// Existing account: the server's user replaces the current one, and its id is
				// saved under "primary_id". findBackUserData starts recovery, and the progress
				// view stays visible until the receiver gets a broadcast.
				if ("0".equals(responseState.getStatus())) {
					ResponseEntity<User> responseEntity = new Gson().fromJson(
							result,
							new TypeToken<ResponseEntity<User>>() {
							}.getType());
					User user = responseEntity.getContent();
					user.setPregnancymodel(1);
					AppContext.setUser(user);
					SPHelper.getSP(context).edit()
							.putString("primary_id", user.getId()).commit();

					DataHelper dataHelper = new DataHelper(context);
					dataHelper.findBackUserData();
				} else if (NEW_USER.equals(responseState.getStatus())) {
					User user = AppContext.getDbUser();
					user.setPregnancymodel(1);
					user.setMobilenum(mobile);
					AppContext.updateUser();

					context.sendBroadcast(new Intent(
							"com.norrivo.intent.action.init_complete"));
				} else if (ERROR_CODE.equals(responseState.getStatus())) {
					progressView.setVisibility(View.GONE);
					ToastHelper.show(context, R.string.login_code_error);
				} else {
					progressView.setVisibility(View.GONE);
					ToastHelper.show(context, R.string.login_fail);
				}
			} else {
				progressView.setVisibility(View.GONE);
				ToastHelper.show(context, R.string.login_fail);
			}
		}
	}

	// pagerAdapter
	private class MyAdapter extends PagerAdapter {
		private List<View> viewList;

		public MyAdapter(List<View> viewList) {
			super();
			this.viewList = viewList;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page views themselves serve as the keys returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt views from the list, added and removed by position rather
			// than recreated.
			View view = viewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = viewList.get(position);
			container.removeView(view);
		}
	}
}
