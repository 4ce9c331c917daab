/*
 * SMS-code sign-in screen. The verify-code button checks the phone and posts it to
 * SEND_VERIFY_CODE. A successful reply starts a two-minute countdown that locks that button, and
 * it enables the sign-in button. Sign-in posts the phone and the code. A reply with content logs
 * the user in and opens MainActivity, while a reply with null content passes the phone to
 * LogInNewUserActivity. A receiver registered in setListener and removed in onDestroy closes this
 * screen when LoginActivity broadcasts a successful password login.
 */
package com.norrivo.app.activity.sign_login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.person_info.ServiceProtocolActivity;
import com.norrivo.app.views.AdClearEditText;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.util.StringUtil;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

public class QuickLoginActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Request tags shared by addRequest and the cancellations in onStop.
     */
    private static final String FAST_SIGN_IN = "fast_sign_in";
    private static final String SEND_VERIFY_CODE = "send_verify_code";
    private AdClearEditText loginEtPhone;
    private EditText loginEtVerifyCode;
    private Button loginBtVerifyCode;
    private Button loginBtSure;

    /**
     * Created in initData and started by sendVerifyCode's success callback, so initData must have
     * run before a code is sent.
     */
    private TimeCount time;

    @Override
    public void initView() {
        setContentView(R.layout.activity_quick_login);
        setTitle("快速登录");
        addItem("密码登录");
        setTitle("快速登录");
        loginEtPhone = (AdClearEditText) findViewById(R.id.login_et_phone);
        loginEtVerifyCode = (EditText) findViewById(R.id.login_et_verify_code);
        loginBtVerifyCode = (Button) findViewById(R.id.login_bt_verify_code);
        loginBtSure = (Button) findViewById(R.id.login_bt_sure);
        // Sign-in stays disabled until a code has been sent successfully; nothing shown disables
        // it again.
        loginBtSure.setEnabled(false);
    }

    @Override
    public void initData() {
        // Example: 60000 * 2 = 120000 ms in total with 1000 ms ticks, so the button label counts
        // down from about 120s.
        time = new TimeCount(60000 * 2, 1000);
    }

    @Override
    public void setListener() {
        loginBtVerifyCode.setOnClickListener(this);
        loginBtSure.setOnClickListener(this);
        findViewById(R.id.login_tv_service).setOnClickListener(this);
        findViewById(R.id.menu_text).setOnClickListener(this);
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregisterReceiver throws for a receiver that was never registered.
        registerReceiver(receiver, new IntentFilter("com.norrivo.sign_in"));

    }

    /**
     * LoginActivity sends com.norrivo.sign_in after a password login succeeds, and receiving it
     * finishes this screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.norrivo.sign_in")) {
                finish();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Pending sign-in and code requests are both cancelled once the screen stops.
        AppContext.getInstance().cancelRequest(FAST_SIGN_IN);
        AppContext.getInstance().cancelRequest(SEND_VERIFY_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_bt_verify_code:
                sendVerifyCode(loginEtPhone.getText().toString());
                break;
            case R.id.login_bt_sure:
                signIn(loginEtPhone.getText().toString(), loginEtVerifyCode.getText().toString());
                break;
            case R.id.login_tv_service:
                startActivity(new Intent(this, ServiceProtocolActivity.class));
                break;
            case R.id.menu_text:
                // Opens LoginActivity without finishing this screen; the receiver closes it later
                // if that login succeeds.
                passwordSignIn();
                break;

        }
    }

    /**
     * 登录
     */
    private void signIn(final String phone, String verifyCode) {
        // The checks run in order: empty phone, phone format, empty code. The first failure shows
        // its toast and stops. Unlike sendVerifyCode, there is no network check here.
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.show(this, "电话号码不能为空");
            return;
        }
        if (!StringUtil.isMobilePhone(phone)) {
            ToastHelper.show(this, "电话号码不正确");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastHelper.show(this, "验证码不能为空");
            return;
        }

        // One local dialog per attempt, captured by both callbacks so each dismisses the dialog it
        // showed.
        final AdLoadingDialog loadingDialog = new AdLoadingDialog(this);
        loadingDialog.setMessage("登录中...");
        loadingDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", verifyCode);
        GsonRequest<ResponseEntity<User>> request = new GsonRequest<ResponseEntity<User>>(
                Request.Method.POST, WebParams.FAST_SIGN_IN, new TypeToken<ResponseEntity<User>>() {
        }.getType(), null, map, new Response.Listener<ResponseEntity<User>>() {

            @Override
            public void onResponse(ResponseEntity<User> jsonObject) {
                loadingDialog.dismiss();
                if (jsonObject != null && jsonObject.getStatus() == 0) {

                    // Success with null content is treated as an unregistered number: the phone
                    // goes to LogInNewUserActivity and this screen stays open.
                    if (jsonObject.getContent() == null) {
                        Intent intent = new Intent(QuickLoginActivity.this, LogInNewUserActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else {
                        User user = jsonObject.getContent();
                        AppContext.getInstance().setUser(user);
                        // Unlike LoginActivity, no token key is written here; only the phone is
                        // saved before setSecurityHeader.
                        SharedPreferenceHelper.getInstance().getSP()
                                .edit()
                                .putString("USER_PHONE",
                                        phone).commit();
                        SharedPreferenceHelper
                                .getInstance().setSecurityHeader(
                                user.getToken(),
                                user.getUuid(),
                                com.jalbenia.commons.util.StringUtil
                                        .getVersionName(getApplicationContext()),
                                com.jalbenia.commons.util.StringUtil.getChannel(getApplicationContext()));

                        Intent intent = new Intent(QuickLoginActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (jsonObject != null) {
                    ToastHelper.show(QuickLoginActivity.this, jsonObject.getErrmsg());
                }
            }

        }, new Response.ErrorListener() {

            // A network failure only dismisses the dialog and shows no toast.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismiss();

            }
        });
        AppContext.getInstance().addRequest(request, FAST_SIGN_IN);
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.show(this, "手机号码不能为空");
            return;
        }
        if (!StringUtil.isMobilePhone(phone)) {
            ToastHelper.show(this, "手机号有误");
            return;
        }

        // This check comes after phone validation, so format errors are reported even when
        // offline.
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("desc", "快速登陆");
        final AdLoadingDialog progressDialog = new AdLoadingDialog(this);
        progressDialog.setMessage("验证码发送中");
        progressDialog.show();

        GsonRequest<ResponseEntity<String>> request = new GsonRequest<ResponseEntity<String>>(
                Request.Method.POST, WebParams.SEND_VERIFY_CODE, new TypeToken<ResponseEntity<String>>() {
        }.getType(), null, map, new Response.Listener<ResponseEntity<String>>() {

            @Override
            public void onResponse(ResponseEntity<String> jsonObject) {
                progressDialog.dismiss();
                if (jsonObject != null && jsonObject.getStatus() == 0) {
                    // Success starts the countdown and enables sign-in; a failed send leaves both
                    // buttons as they were.
                    time.start();
                    loginBtSure.setEnabled(true);
                } else if (jsonObject != null) {
                    ToastHelper.show(QuickLoginActivity.this, jsonObject.getErrmsg());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                ToastHelper.show(QuickLoginActivity.this, R.string.bt_send_code_error);
            }
        });
        AppContext.getInstance().addRequest(request, SEND_VERIFY_CODE);
    }

    /**
     * Countdown tied to loginBtVerifyCode: each tick disables the button and shows the seconds
     * left, and finishing re-enables it with the resend label.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            loginBtVerifyCode.setEnabled(true);
            loginBtVerifyCode.setText(getString(R.string.bt_resend_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            loginBtVerifyCode.setEnabled(false);
            // Integer division truncates, so 119500 ms left shows as 119s.
            loginBtVerifyCode.setText(millisUntilFinished / 1000 + "s后重新发送");
        }
    }

    /**
     * 跳转到密码登录界面
     */
    private void passwordSignIn() {
        // This screen is not finished here; the sign-in broadcast closes it if the password login
        // succeeds.
        Intent intent = new Intent(QuickLoginActivity.this, LoginActivity.class);
        startActivity(intent);
    }
}
