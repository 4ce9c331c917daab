/*
 * Runs the account sign-up screen, where the user requests an SMS code, may enter an invitation
 * code, and submits either a normal sign-up or a "union" sign-up that binds a phone to a
 * third-party account. initData reads the phone, source and union account from the Intent, and
 * initView wires the widgets. Clicks then route to getCode/sendVerifyCode, isInviteCode, or
 * signUp/unionSignUp. All server calls are Volley GsonRequests queued on AppContext under string
 * tags, which onStop uses to cancel the pending sign-up requests. On success, the user and
 * security header are stored, MainActivity is started, a completion broadcast is sent and this
 * screen finishes.
 */
package com.norrivo.app.activity.sign_login;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.person_info.ServiceProtocolActivity;
import com.norrivo.app.views.AdClearEditText;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.jalbenia.commons.util.StringUtil;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 * 
 */
public class SignUpActivity extends GeneralActivity implements View.OnClickListener {

	/**
	 * Tag of the send-code request; onStop never cancels it, so a code request outlives this
	 * screen's stop.
	 */
	public static String TAG = "signupstep1";
	private static final String SIGN_UP = "sign_up";
	private static final String UNION_SIGN_UP = "union_sign_up";
	private static final String RESEND_CODE = "resend_code";
	/**
	 * Sent as the "desc" field of the verification-code request.
	 */
	public static String SignUp = "注册爱丁医生";

	private AdClearEditText etSignUpPhone;
	private EditText etSignUpVerifyCode, etSignUpUsername, etSignUpPassword,
			etSignUpVerifyPassword;
	private TextView etSignUpRequestCode;
	/**
	 * Holds the Intent extra or "" until getCode replaces it with the typed number; signUp and
	 * unionSignUp send this field, not the current text of etSignUpPhone.
	 */
	private String phone = "";
	/**
	 * Set from the invitation dialog; sent with either sign-up whenever non-empty, whatever the
	 * validity check showed.
	 */
	private String requestCode = "";
	private String password;
	private AdLoadingDialog progressDialog;
	private Button btResend;
	private TimeCount time;
	/**
	 * Defaults to 1, the password sign-up; any other value takes the union path, and 2 also picks
	 * the binding title and reads the union account.
	 */
	private int source;
	/**
	 * Only assigned when source is 2; otherwise null when unionSignUp puts it in the request.
	 */
	private String thirdUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		setBack();
		// Must run before the title and initView, because both read source, and initView also
		// reads phone.
		initData();
		if (source!=2) {
			setTitle(getString(R.string.title_sign_up));
		}else {
			setTitle(getString(R.string.title_binding_phone));
		}
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SignInfo");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SignInfo");
		MobclickAgent.onPause(this);
	}
	
	private void initData() {
		phone = getIntent().getStringExtra("phone");
		// Normalised to "" so phone.startsWith in initView cannot throw on a missing extra.
		if (phone==null) {
			phone = "";
		}
		source = getIntent().getIntExtra("source", 1);
		if (source==2) {
			thirdUid = getIntent().getStringExtra("unionaccount");
		}
	}
	
	private void initView() {
		etSignUpPhone = (AdClearEditText) findViewById(R.id.et_sign_phone);
		etSignUpVerifyCode = (EditText) findViewById(R.id.et_sign_up_verify_code);
		etSignUpUsername = (EditText) findViewById(R.id.et_sign_up_username);
		// Caps the username at 32 length units, as counted by calculateLength.
		etSignUpUsername.addTextChangedListener(textWatcher);
		etSignUpPassword = (EditText) findViewById(R.id.et_sign_up_password);
		etSignUpVerifyPassword = (EditText) findViewById(R.id.et_sign_up_verify_password);
		etSignUpRequestCode = (TextView) findViewById(R.id.et_sign_up_request_code);
		btResend = (Button) findViewById(R.id.bt_resend_code);
		etSignUpRequestCode.setOnClickListener(this);
		btResend.setOnClickListener(this);
		findViewById(R.id.bt_sign_up).setOnClickListener(this);
		// 60 s countdown with 1 s ticks; it is started only after a send-code request succeeds.
		time = new TimeCount(60 * 1000, 1000);
		// Only source 1 collects a password, so other flows hide the password fields.
		if (source!=1) {
			findViewById(R.id.password_layout).setVisibility(View.GONE);
		}
		// Restricts the code field to digits unless the starting phone begins with "10".
		if(!phone.startsWith("10"))
			etSignUpVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		findViewById(R.id.service).setOnClickListener(this);

	}

	/**
	 * 注册
	 */
	private void signUp() {
		// 判断网络状态
		if (!NetUtil.checkNetwork(this)) {
			NetUtil.showToast(this);
			return;
		}
		// 判断号码是否为空
		if (StringUtil.isEmpty(phone)) {
			ToastHelper.show(this, R.string.phone_not_empty);
			return;
		}
		// The emptiness check below skips the confirmation field, but an empty confirmation still
		// fails the equality check (e.g. "abc123" vs "" shows the mismatch toast).
		String verifyCode = etSignUpVerifyCode.getText().toString();
		String username = etSignUpUsername.getText().toString();
		password = etSignUpPassword.getText().toString();
		String verifyPassword = etSignUpVerifyPassword.getText().toString();
		if (StringUtil.isEmpty(verifyCode) || StringUtil.isEmpty(username)
				|| StringUtil.isEmpty(password)) {
			ToastHelper.show(this, R.string.toast_sign_up_not_empty);
			return;
		}

		// 判断密码是否正确
		if (!StringUtil.isPassword(password)) {
			// The toast names 6 to 18 characters, but the actual rule is whatever
			// StringUtil.isPassword applies.
			ToastHelper.show(this, "您的密码必须在6~18位之间");
			return;
		}

		// 判断两次输入的密码是否一致
		if (!password.equals(verifyPassword)) {
			ToastHelper.show(this, "两次输入的密码不一致");
			return;
		}

		// 构造参数 并进行网络请求
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("mobile", phone);
		paras.put("username", username);
		// Only the MD5 digest of the password is sent; the confirmation is compared locally and
		// never sent.
		paras.put("password", com.jalbenia.commons.util.StringUtil.md5(password));
		paras.put("code", verifyCode);
		if (!TextUtils.isEmpty(requestCode)) {
			paras.put("invitationcode", requestCode);
		}
		// The channel comes from the stored security header, not from the app package.
		paras.put("channel", SharedPreferenceHelper.getInstance()
				.getSecurityHeader().getChannel());
		// Stores the new dialog in the progressDialog field, which both listeners below dismiss.
		showProgressDialog();
		GsonRequest<ResponseEntity<User>> request = new GsonRequest<ResponseEntity<User>>(
				Method.POST, WebParams.SIGN_UP,
				new TypeToken<ResponseEntity<User>>() {
				}.getType(), null, paras,
				new Listener<ResponseEntity<User>>() {
					@Override
					public void onResponse(ResponseEntity<User> response) {
						progressDialog.dismiss();
						// Status 0 is success; a null body or any other status shows the server
						// errmsg, or the fallback text when the body is null.
						if (response != null && response.getStatus() == 0) {
							MobclickAgent.onEvent(SignUpActivity.this, "SignupConfirmSucc");
							// 保存注册的用户信息
							User user = response.getContent();
							AppContext.getInstance().setUser(user);
							// commit writes synchronously; only this path saves USER_PHONE, while
							// the union path does not.
							SharedPreferenceHelper.getInstance().getSP()
									.edit().putString("USER_PHONE", phone).commit();
							// 把请求头持久化
							SharedPreferenceHelper.getInstance().setSecurityHeader(
									user.getToken(),user.getUuid(),
									com.jalbenia.commons.util.StringUtil.getVersionName(getApplicationContext()),
									com.jalbenia.commons.util.StringUtil.getChannel(getApplicationContext()));
							// 跳转到主页面
							startActivity(new Intent(SignUpActivity.this, MainActivity.class));
							// MainActivity is started first, then listeners of the completion
							// broadcast are told, then this screen leaves the back stack.
							sendBroadcast(new Intent("com.norrivo.sign_up_complete"));
							finish();
						} else {
							String errmsg = response != null ? response.getErrmsg() : "注册失败";
							ToastHelper.show(SignUpActivity.this, errmsg);
							MobclickAgent.onEvent(SignUpActivity.this, "SignupConfirmFail");
							Log.d("SignUpActivity", errmsg);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MobclickAgent.onEvent(SignUpActivity.this, "SignupConfirmFail");
						// 注册失败
						ToastHelper.show(SignUpActivity.this,"注册失败");
						progressDialog.dismiss();
					}
				});

		// 重试次数设为0，超时使用默认值
		request.setRetryPolicy(new RetryPolicy() {

			@Override
			public void retry(VolleyError error) throws VolleyError {
				// Rethrowing ends the request on its first failure or timeout, so the sign-up POST
				// is never resent and the error listener runs at once.
				throw error;
			}

			@Override
			public int getCurrentTimeout() {
				return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
			}

			@Override
			public int getCurrentRetryCount() {
				return 0;
			}
		});
		// The SIGN_UP tag lets onStop cancel this request if the screen stops before a reply.
		AppContext.getInstance().addRequest(request, SIGN_UP);
	}

	/**
	 * Creates a fresh dialog on each call, replacing any earlier one held in the field.
	 */
	private void showProgressDialog() {
		// 显示注册信息加载框
		progressDialog = new AdLoadingDialog(this);
		progressDialog.setMessage(getString(R.string.sign_up_progress));
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_resend_code:// 再次发送验证码
			getCode();
			break;
		case R.id.et_sign_up_request_code:// 邀请码
			AlertDialogUtil.showInputDialog(this, "确定", "取消",
					new AlertDialogUtil.OnClickWithTextListener() {

						@Override
						public void onClick(View v, String text) {
							// An empty entry clears the stored code; only a non-empty code is
							// checked with the server.
							requestCode = text;
							if (!TextUtils.isEmpty(requestCode)) {
								isInviteCode(requestCode);
							}
						}

					}, null);
			break;
		case R.id.bt_sign_up:// 注册
			MobclickAgent.onEvent(this, "SignupConfirmClick");
			// source 1 uses the password sign-up; every other value uses the union sign-up without
			// a password.
			if (source!=1) {
				unionSignUp();
			}else {
				signUp();
			}
			break;
		case R.id.service:
			// Opens the service agreement screen.
			startActivity(new Intent(this, ServiceProtocolActivity.class));
			break;

		default:
			break;
		}
	}
	
	private void unionSignUp() {
		// 判断网络状态
		if (!NetUtil.checkNetwork(this)) {
			NetUtil.showToast(this);
			return;
		}
		// 判断号码是否为空
		if (StringUtil.isEmpty(phone)) {
			ToastHelper.show(this, R.string.phone_not_empty);
			return;
		}
		// No password is read here, matching the hidden password layout for non-1 sources.
		String verifyCode = etSignUpVerifyCode.getText().toString();
		String username = etSignUpUsername.getText().toString();
		if (StringUtil.isEmpty(verifyCode) || StringUtil.isEmpty(username)) {
			ToastHelper.show(this, R.string.toast_sign_up_not_empty);
			return;
		}
		// 构造参数 并进行网络请求
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("mobile", phone);
		paras.put("username", username);
		paras.put("code", verifyCode);
		// Links the new account to the third-party uid taken from the Intent.
		paras.put("unionaccount", thirdUid);
		String invitationcode = requestCode;
		if (!TextUtils.isEmpty(invitationcode)) {
			paras.put("invitationcode", invitationcode);
		}
		paras.put("channel", SharedPreferenceHelper.getInstance()
				.getSecurityHeader().getChannel());
		showProgressDialog();
		GsonRequest<ResponseEntity<User>> request = new GsonRequest<ResponseEntity<User>>(
				Method.POST, WebParams.UnionSignUp,
				new TypeToken<ResponseEntity<User>>() {
				}.getType(), null, paras,
				new Listener<ResponseEntity<User>>() {
					@Override
					public void onResponse(ResponseEntity<User> response) {
						progressDialog.cancel();
						if (response != null && response.getStatus() == 0) {
							// 保存注册的用户信息
							User user = response.getContent();
							// Same success handling as signUp, but USER_PHONE is not saved here.
							AppContext.getInstance().setUser(user);
							// 把请求头持久化
							SharedPreferenceHelper.getInstance().setSecurityHeader(
									user.getToken(), user.getUuid(),
									com.jalbenia.commons.util.StringUtil.getVersionName(getApplicationContext()),
									com.jalbenia.commons.util.StringUtil.getChannel(getApplicationContext()));
							// 跳转到主页面
							startActivity(new Intent(SignUpActivity.this,
									MainActivity.class));
							sendBroadcast(new Intent("com.norrivo.sign_up_complete"));
							finish();
						} else {
							ToastHelper.show(SignUpActivity.this, response != null ? response.getErrmsg() : "注册失败");
							MobclickAgent.onEvent(SignUpActivity.this, "SignupConfirmFail");
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MobclickAgent.onEvent(SignUpActivity.this, "SignupConfirmFail");
						// 注册失败
						ToastHelper.show(SignUpActivity.this, "注册失败");
						progressDialog.dismiss();
					}
				});

		// 重试次数设为0，超时使用默认值
		request.setRetryPolicy(new RetryPolicy() {

			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}

			@Override
			public int getCurrentTimeout() {
				return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
			}

			@Override
			public int getCurrentRetryCount() {
				return 0;
			}
		});
		// Cancelled under UNION_SIGN_UP in onStop.
		AppContext.getInstance().addRequest(request, UNION_SIGN_UP);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Volley does not deliver callbacks for cancelled requests, so a stopped screen gets no
		// sign-up result.
		AppContext.getInstance().cancelRequest(UNION_SIGN_UP);
		AppContext.getInstance().cancelRequest(SIGN_UP);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		// Units of calculateLength: 32 ASCII characters, or 16 characters counted double.
		private int maxLen = 32;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Saved before editing so the cursor can be put back after the text is reset.
			editStart = etSignUpUsername.getSelectionStart();
			editEnd = etSignUpUsername.getSelectionEnd();
			// 先去掉监听器，否则会出现栈溢出
			etSignUpUsername.removeTextChangedListener(textWatcher);
			if (!TextUtils.isEmpty(etSignUpUsername.getText())) {
				String editable = etSignUpUsername.getText().toString().trim();
				// Deletes the character before the cursor until the text fits. Example: 16
				// double-width characters (32) plus a typed "a" at the end gives 33, so the "a" is
				// removed and 32 remains.
				while (calculateLength(s.toString()) > maxLen) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
			}
			// Runs even when nothing was trimmed; the cursor is put back at the adjusted start.
			etSignUpUsername.setText(s);
			etSignUpUsername.setSelection(editStart);
			// 恢复监听器
			etSignUpUsername.addTextChangedListener(textWatcher);
		}
	};

	// 非ASCII字符按2个长度计算
	private int calculateLength(String etstring) {
		// Every char at or above 0x0080 counts 2 and every ASCII char counts 1, so "ab中" gives 1 +
		// 1 + 2 = 4.
		char[] ch = etstring.toCharArray();
		int varlength = 0;
		for (int i = 0; i < ch.length; i++) {
			if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F)
					|| (ch[i] >= 0xA13F && ch[i] <= 0xAA40) || ch[i] >= 0x0080)
				varlength = varlength + 2;
			else
				varlength++;
		}
		return varlength;
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// The field is overwritten before the checks below, so signUp later uses whatever was
		// typed here last.
		phone = etSignUpPhone.getText().toString();
		if (StringUtil.isEmpty(phone)) {
			ToastHelper.show(this, R.string.phone_not_empty);
			return;
		}
		if (!StringUtil.isMobilePhone(phone)) {
			ToastHelper.show(this, R.string.phone_error);
			return;
		}
		// Only a number that passes isMobilePhone reaches the server.
		sendVerifyCode(phone);
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 */
	private void sendVerifyCode(String phone) {
		// 判断网络
		if (!NetUtil.checkNetwork(this)) {
			NetUtil.showToast(this);
			return;
		}

		// 构造url 发送验证码
		Map<String, String> map = new HashMap<String, String>();
		// Keeps the field in step with the number actually sent.
		this.phone = phone;
		map.put("mobile", phone);
		map.put("desc", SignUp);
		// This local dialog shadows the field, so it is separate from the sign-up dialog.
		final AdLoadingDialog progressDialog = new AdLoadingDialog(this);
		progressDialog.setMessage("验证码发送中");
		progressDialog.show();
		GsonRequest<ResponseEntity<String>> request = new GsonRequest<ResponseEntity<String>>(
				Method.POST, WebParams.SEND_VERIFY_CODE,
				new TypeToken<ResponseEntity<String>>() {
				}.getType(), null, map,
				new Listener<ResponseEntity<String>>() {
					@Override
					public void onResponse(ResponseEntity<String> response) {
						progressDialog.dismiss();
						if (response != null && response.getStatus() == 0) {
							// 发送成功 请求60秒倒计时
							MobclickAgent.onEvent(SignUpActivity.this, "SignupCaptchaSucc");
							// The countdown only starts on success, so a failed send leaves the
							// resend button enabled.
							time.start();
						} else {
							MobclickAgent.onEvent(SignUpActivity.this, "SignupCaptchaFail");
							ToastHelper.show(SignUpActivity.this, R.string.bt_send_code_error);//发生错误
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 网络失败 相应提醒
						MobclickAgent.onEvent(SignUpActivity.this, "SignupCaptchaFail");
						progressDialog.dismiss();
						ToastHelper.show(SignUpActivity.this, R.string.bt_send_code_error);
					}
				});

		AppContext.getInstance().addRequest(request, TAG);
	}

	public void isInviteCode(String code) {
		// 判断网络
		if (!NetUtil.checkNetwork(this)) {
			NetUtil.showToast(this);
			return;
		}
		GsonRequest<ResponseEntity<String>> request = new GsonRequest<ResponseEntity<String>>(
				Method.GET, WebParams.GET_INVITE_CODE+"?invitecode="+Uri.encode(code),
				new TypeToken<ResponseEntity<String>>() {
				}.getType(), null, null,
				new Listener<ResponseEntity<String>>() {
					@Override
					public void onResponse(ResponseEntity<String> response) {
						if (response != null && response.getStatus() == 0) {
							// Success with empty content means the code is unknown; non-empty
							// content marks it valid, and the label recolours to match.
							if (TextUtils.isEmpty(response.getContent())) {
							 	etSignUpRequestCode.setText("无效邀请码");
								etSignUpRequestCode.setTextColor(Color.parseColor("#ff3333"));
							}else {
								etSignUpRequestCode.setText("有效邀请码");
								etSignUpRequestCode.setTextColor(Color.parseColor("#ff9900"));
							}
						}
					}
				}, new ErrorListener() {

					// Network errors are ignored, so the label keeps its previous text.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		// Tagged with the endpoint constant; onStop does not cancel it.
		AppContext.getInstance().addRequest(request, WebParams.GET_INVITE_CODE);
	}

	/**
	 * 自定义倒计时类，中间通过回调让程序可以执行其他操作
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 参数以毫秒为单位
			// 倒计时期间设置不可用 并显示时间
			btResend.setEnabled(false);
			// Whole seconds, truncated: 45300 ms left shows "45s后重新发送".
			btResend.setText(millisUntilFinished / 1000 + "s后重新发送"); //秒后重新发送
		}

		@Override
		public void onFinish() {
			// 倒计时完成时可用 并显示
			btResend.setEnabled(true);
			// Re-enables resending once the 60 s have passed.
			btResend.setText(getString(R.string.bt_resend_code));
		}
	}
}
