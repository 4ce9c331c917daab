/*
 * Resets a forgotten password through an SMS verification code. The user enters a phone number and
 * taps resend to request a code, then enters the code and a new password and confirms. getCode
 * validates the number and sendVerifyCode posts it; that method also stores the number in the
 * phone field that resetPassword later sends, and on success it starts a 60-second TimeCount that
 * disables the resend button. resetPassword posts the code, the stored phone and the MD5 of the
 * new password, and finishes the screen on a zero status. Both requests are tagged, so onStop can
 * cancel them.
 */
package com.norrivo.app.activity.sign_login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.views.AdClearEditText;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.jalbenia.commons.util.StringUtil;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends GeneralActivity implements View.OnClickListener {
	/**
	 * Tag for the verify-code request; onStop cancels by it.
	 */
	public static String TAG = "forgetpassword";
	public static String RESET_PASSWORD = "reset_password";
	/**
	 * Sent as the desc field of the verify-code request.
	 */
	public static String SignUp = "注册爱丁医生";
	private EditText etVerifyCode;
	private Button btResendCode;
	private AdClearEditText etSignUpPhone;
	private EditText etPassword;
	private String phone;
	/**
	 * Created once in initView and reused, so each successful send restarts the same countdown.
	 */
	TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		setBack();
		// The source extra picks the title; a missing extra defaults to 0, which gives the
		// forget-password title.
		if (getIntent().getIntExtra("source", 0) == 1)
			setTitle(getString(R.string.title_old_user_login));
		else
			setTitle(getString(R.string.title_forget_password));
		phone = getIntent().getStringExtra("phone");
		// Defaulting to an empty string keeps the startsWith call in initView from throwing when
		// no phone extra was passed.
		if (phone ==null)
			phone = "";
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.bt_resend_code:
				getCode();
				break;

			case R.id.bt_sure:
				MobclickAgent.onEvent(this, "FindPwdConfirmClick");
				resetPassword();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindPwdInfo"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindPwdInfo");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppContext.getInstance().cancelRequest(TAG);
		AppContext.getInstance().cancelRequest(RESET_PASSWORD);
	}

	/**
	 * 重置密码（验证更换密码）
	 */
	private void resetPassword() {
		if (!NetUtil.checkNetwork(this)) {
			NetUtil.showToast(this);
			return;
		}

		// An empty code or password returns silently, with no toast and no request.
		if (TextUtils.isEmpty(etVerifyCode.getText().toString()) || TextUtils.isEmpty(etPassword.getText().toString()))
			return;

		if (!StringUtil.isPassword(etPassword.getText().toString())) {
			ToastHelper.show(this, "您的密码必须在6~18位之间");
			return;
		}

		final AdLoadingDialog progressDialog = new AdLoadingDialog(this);
		progressDialog.setMessage("验证码发送中");
		progressDialog.show();

		Map<String, String> map = new HashMap<>();
		map.put("code", etVerifyCode.getText().toString());
		// Uses the phone from the intent, replaced by whatever number was last passed to
		// sendVerifyCode; the text in the phone field is not read again here.
		map.put("mobile", phone);
		map.put("newpassword", com.jalbenia.commons.util.StringUtil.md5(etPassword.getText().toString()));

		// 网络请求
		GsonRequest<ResponseEntity<Object>> request = new GsonRequest<>(1, WebParams.ResetPassword, new TypeToken<ResponseEntity<Object>>() {
		}.getType(), null, map, new Response.Listener<ResponseEntity<Object>>() {
			@Override
			public void onResponse(ResponseEntity<Object> response) {
				progressDialog.dismiss();
				if (response != null && response.getStatus() == 0) {
					MobclickAgent.onEvent(ForgetPasswordActivity.this, "FindPwdConfirmSucc");
					// On success the screen simply closes; on failure it stays open and shows the
					// server message if a body came back.
					ForgetPasswordActivity.this.finish();
				} else {
					MobclickAgent.onEvent(ForgetPasswordActivity.this, "FindPwdConfirmFail");
					if (response != null)
						ToastHelper.show(ForgetPasswordActivity.this, response.getErrmsg());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				progressDialog.dismiss();
				MobclickAgent.onEvent(ForgetPasswordActivity.this, "FindPwdConfirmFail");
			}
		});
		AppContext.getInstance().addRequest(request, RESET_PASSWORD);
	}

	private void initView() {

		etSignUpPhone = (AdClearEditText) findViewById(R.id.et_sign_phone);
		etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		etPassword = (EditText) findViewById(R.id.et_forget_password);
		btResendCode = (Button) findViewById(R.id.bt_resend_code);
		btResendCode.setOnClickListener(this);
		// Sets a numeric keyboard for the code unless the intent phone starts with "10"; this runs
		// once, using the phone known at creation.
		if (!phone.startsWith("10")) {
			etVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		findViewById(R.id.bt_sure).setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms gives the 60-second countdown.
		timeCount = new TimeCount(60000, 1000);
	}

	/**
	 * 发送验证码前验证手机号
	 */
	private void getCode() {
		// This local variable shadows the field; the field is only updated inside sendVerifyCode.
		String phone = etSignUpPhone.getText().toString();

		if (StringUtil.isEmpty(phone)) {
			ToastHelper.show(this, R.string.phone_not_empty);
		} else if (!StringUtil.isMobilePhone(phone)) {
			ToastHelper.show(this, R.string.phone_error);
		} else
			sendVerifyCode(phone);
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode(String phone) {
		if (!NetUtil.checkNetwork(this)) {
			NetUtil.showToast(this);
			return;
		}
		Map<String, String> map = new HashMap<>();
		// Set before the request is sent, so it changes even if the send later fails.
		this.phone = phone;
		map.put("mobile", phone);
		map.put("desc", SignUp);
		final AdLoadingDialog progressDialog = new AdLoadingDialog(this);
		progressDialog.setMessage("验证码发送中");
		progressDialog.show();
		GsonRequest<ResponseEntity<String>> request = new GsonRequest<>(1, WebParams.SEND_VERIFY_CODE, new TypeToken<ResponseEntity<String>>() {
		}.getType(), null, map, new Response.Listener<ResponseEntity<String>>() {
			@Override
			public void onResponse(ResponseEntity<String> stringResponseEntity) {
				progressDialog.dismiss();
				if (stringResponseEntity != null && stringResponseEntity.getStatus() == 0) {
					MobclickAgent.onEvent(ForgetPasswordActivity.this, "SignupCaptchaSucc");
					// The countdown starts only after the server confirms; on failure the button
					// stays enabled.
					timeCount.start();
				} else {
					MobclickAgent.onEvent(ForgetPasswordActivity.this, "SignupCaptchaFail");
					ToastHelper.show(ForgetPasswordActivity.this, R.string.bt_send_code_error);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				MobclickAgent.onEvent(ForgetPasswordActivity.this, "SignupCaptchaFail");
				progressDialog.dismiss();
				ToastHelper.show(ForgetPasswordActivity.this, R.string.bt_send_code_error);
			}
		});
		AppContext.getInstance().addRequest(request, TAG);
	}

	/**
	 * 60s倒计时重发验证码
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling on every tick keeps the button locked for the whole countdown; with 42500
			// ms left, integer division gives 42 for the label.
			btResendCode.setEnabled(false);
			btResendCode.setText(millisUntilFinished / 1000 + "s后重新发送");
		}

		@Override
		public void onFinish() {
			// When the countdown ends, resend is allowed again and the label returns to the resend
			// text.
			btResendCode.setEnabled(true);
			btResendCode.setText(getString(R.string.bt_resend_code));
		}
	}
}
