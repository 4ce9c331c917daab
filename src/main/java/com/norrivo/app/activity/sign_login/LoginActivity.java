/*
 * Password sign-in screen. The phone field is prefilled from saved preferences, and when that
 * field loses focus the server is asked for a version string tied to the number, which sets
 * isFirst. The login button runs attemptLogin. It checks the fields and posts the phone with
 * either an MD5 hash of the password or, when isFirst is true, the raw password. On success it
 * stores the returned user, token and phone, sets the security header and opens MainActivity.
 * Requests carry the SING_IN and GET_LAST_VERSION tags so onStop can cancel any still pending.
 */
package com.norrivo.app.activity.sign_login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.views.AdClearEditText;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ShareHelper;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.jalbenia.commons.util.StringUtil;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends GeneralActivity implements View.OnClickListener {

    /**
     * Tags passed to addRequest and to cancelRequest; the same string must be used in both places
     * for onStop to reach the request.
     */
    private static final String SING_IN = "sign_in";
    private static final String GET_LAST_VERSION = "get_last_version";

    private EditText etLoginPassword;
    private AdClearEditText etLoginPhone;
    /**
     * Set only by the getLastVersion reply, so it stays false until that reply arrives, and a
     * login pressed earlier or after a failed lookup hashes the password.
     */
    private boolean isFirst = false;
    /**
     * Kept as a field because the success callback forwards it to MainActivity when isFirst is
     * true.
     */
    private String password;
    /**
     * Replaced on every showProgressDialog call; the callbacks cancel whichever dialog the field
     * holds when they run.
     */
    private AdLoadingDialog progressDialog;
    ShareHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("密码登录");
        initView();
        setBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Login");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Login");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both tags are cancelled together, so leaving the screen during a login also drops a
        // pending version lookup, and isFirst keeps its previous value.
        AppContext.getInstance().cancelRequest(SING_IN);
        AppContext.getInstance().cancelRequest(GET_LAST_VERSION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The menu item added by addItem in initView carries this id and opens the
            // forgot-password screen.
            case R.id.menu_text:
                Bundle bundle = new Bundle();
                bundle.putInt("source", 2);
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_login:
                MobclickAgent.onEvent(LoginActivity.this, "CommLoginClick");
                attemptLogin();
                break;
        }
    }

    private void initView() {
        addItem("忘记密码");
        findViewById(R.id.menu_text).setOnClickListener(this);
        // 初始化输入框
        etLoginPhone = (AdClearEditText) findViewById(R.id.et_login_phone);
        etLoginPassword = (AdClearEditText) findViewById(R.id.et_login_password);
        // Losing focus is the only trigger for the version lookup, so a prefilled phone that is
        // never focused and left sends no lookup and isFirst stays false.
        etLoginPhone.setmOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    getLastVersion(etLoginPhone.getText().toString());
                }
            }
        });
        findViewById(R.id.bt_login).setOnClickListener(this);
        // Phone saved under USER_PHONE by either sign-in screen after a successful login; the
        // cursor is placed at its end.
        String mobile = SharedPreferenceHelper.getInstance().getSP().getString("USER_PHONE", "");
        if (mobile != null && !TextUtils.isEmpty(mobile)) {
            etLoginPhone.setText(mobile);
            etLoginPhone.setSelection(mobile.length());
        }
        shareHelper = new ShareHelper(LoginActivity.this);

    }

    /**
     * Attempts to sign in with the phone number and password from the login form.
     * If a field is empty, a toast is shown and no actual login attempt is made.
     */
    private void attemptLogin() {
        // The network check runs first; with no connection only the network toast is shown and
        // neither field is read.
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            return;
        } else {
            // Store values at the time of the login attempt.
            final String phone = etLoginPhone.getText().toString();
            password = etLoginPassword.getText().toString();
            if (StringUtil.isEmpty(phone)
                    || StringUtil.isEmpty(password)) {
                ToastHelper.show(this, R.string.toast_login_not_empty);
            } else {
                showProgressDialog();
                Map<String, String> params = new HashMap<>();
                params.put("username", phone);
                // Example: with isFirst false the password is sent as its StringUtil.md5 hash;
                // with isFirst true, which is set when the server's version string is null or
                // exactly "4.0.0", it is sent unchanged.
                if (!isFirst) {
                    params.put("password", com.jalbenia.commons.util.StringUtil.md5(password));
                } else {
                    params.put("password", password);
                }
                GsonRequest<ResponseEntity<User>> request = new GsonRequest<ResponseEntity<User>>(
                        Request.Method.POST, WebParams.SIGN_IN, new TypeToken<ResponseEntity<User>>() {
                }.getType(), null, params, new Response.Listener<ResponseEntity<User>>() {

                    @Override
                    public void onResponse(ResponseEntity<User> jsonObject) {
                        // Status 0 is the only success case; any other status cancels the dialog
                        // and shows the server's error message.
                        if (jsonObject != null && jsonObject.getStatus() == 0) {
                            MobclickAgent.onEvent(LoginActivity.this, "CommLoginSucc");
                            progressDialog.cancel();
                            User user = jsonObject.getContent();
                            AppContext.getInstance().setUser(user);
                            // The token and phone are committed synchronously before MainActivity
                            // starts, and setSecurityHeader then combines the token, uuid, app
                            // version name and channel.
                            SharedPreferenceHelper.getInstance().getSP()
                                    .edit()
                                    .putString("token",
                                            user.getToken()).commit();
                            SharedPreferenceHelper
                                    .getInstance()
                                    .getSP()
                                    .edit()
                                    .putString("USER_PHONE",
                                            phone).commit();
                            SharedPreferenceHelper.getInstance().setSecurityHeader(
                                    user.getToken(),
                                    user.getUuid(),
                                    com.jalbenia.commons.util.StringUtil
                                            .getVersionName(getApplicationContext()),
                                    com.jalbenia.commons.util.StringUtil.getChannel(getApplicationContext()));
                            Intent intent = new Intent(LoginActivity.this,
                                    MainActivity.class);
                            // The extras are added only on the isFirst path, so MainActivity
                            // receives the plain password only then.
                            if (isFirst) {
                                intent.putExtra("isFirst", isFirst);
                                intent.putExtra("password", password);
                            }
                            startActivity(intent);
                            finish();
                            // QuickLoginActivity finishes itself when it receives this action, so
                            // a password login opened from there also closes that screen.
                            sendBroadcast(new Intent("com.norrivo.sign_in"));
                        } else {
                            MobclickAgent.onEvent(LoginActivity.this, "CommLoginFail");
                            progressDialog.cancel();
                            ToastHelper.show(LoginActivity.this, jsonObject.getErrmsg());
                        }
                    }

                }, new Response.ErrorListener() {

                    // A transport failure only cancels the dialog and shows a generic toast; no
                    // stored state changes.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MobclickAgent.onEvent(LoginActivity.this, "CommLoginFail");
                        progressDialog.cancel();
                        ToastHelper.show(LoginActivity.this, R.string.login_fail);
                    }
                });
                AppContext.getInstance().addRequest(request, SING_IN);
            }
        }
    }

    /**
     * Each call builds a new dialog and overwrites progressDialog.
     */
    private void showProgressDialog() {
        progressDialog = new AdLoadingDialog(this);
        progressDialog.setMessage(getString(R.string.login_progress));
        progressDialog.show();
    }

    /**
     * Appends the phone directly to the WebParams.GetLastVersion URL; the reply's content decides
     * isFirst.
     */
    public void getLastVersion(String mobile) {
        GsonRequest<ResponseEntity<String>> request = new GsonRequest<ResponseEntity<String>>(
                Request.Method.GET, WebParams.GetLastVersion
                + mobile, new TypeToken<ResponseEntity<String>>() {
        }.getType(), null, null, new Response.Listener<ResponseEntity<String>>() {

            @Override
            public void onResponse(ResponseEntity<String> jsonObject) {
                if (jsonObject != null && jsonObject.getStatus() == 0) {
                    String lastVerison = jsonObject.getContent();
                    String currentVersion = com.jalbenia.commons.util.StringUtil
                            .getVersionName(getApplicationContext());
                    // Trace: a reply of "4.0.0" gives true; "3.2.1" with a known current version
                    // gives false; null content or a null current version gives true.
                    // currentVersion is only checked for null and never compared.
                    if (currentVersion != null
                            && lastVerison != null
                            && !lastVerison.equals("4.0.0")) {
                        isFirst = false;
                    } else {
                        isFirst = true;
                    }
                }
            }
        }, new Response.ErrorListener() {

            // Errors are ignored, which leaves isFirst as it was.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        AppContext.getInstance().addRequest(request, GET_LAST_VERSION);
    }

}
