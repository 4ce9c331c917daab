/*
 * Collects a phone number, checks it locally, posts it to the verify-code endpoint and, on
 * success, hands the number to the next screen and closes. The integer "source" extra, read once
 * in onCreate, picks one of three flows and drives the title, the analytics page and event names,
 * the "desc" request value and which activity comes next. A click on the get-code button runs
 * getCode for validation, then sendVerifyCode, which shows a loading dialog and queues a Volley
 * request on AppContext under TAG. The request's listeners dismiss that dialog and either route
 * onward or log a failure event, leaving this screen open for another try.
 */
package com.norrivo.app.activity.sign_login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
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

public class SignUpStep1Activity extends GeneralActivity implements View.OnClickListener {
    /**
     * Sent as the "desc" request value for sources 0 and 5; FindPassword is sent for every other
     * source.
     */
    public static String SignUp = "注册爱丁医生";
    public static String FindPassword = "找回密码";
    /**
     * Tag under which the verify-code request is queued with AppContext.addRequest.
     */
    public static String TAG = "signupstep1";
    private EditText etSignUpPhone;

    /**
     * Set in sendVerifyCode before the request is queued, so the response listener forwards
     * exactly the number that was sent.
     */
    private String phone;

    //source:来源 0：注册 5：绑定手机号 其他：找回密码
    private int source;

    // 第三方登录
    private String thirdUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_step1);
        setBack();

        // Defaults to 0 when the extra is absent, so a plain launch gets the registration flow.
        source = getIntent().getIntExtra("source", 0);

        if (source == 0) {
            setTitle(getString(R.string.title_sign_up));
        } else if (source == 5) {
            // Read only for source 5; for other sources thirdUid stays null and is never
            // forwarded.
            thirdUid = getIntent().getStringExtra("unionaccount");
            setTitle("绑定手机号");
        } else {
            setTitle(getString(R.string.title_forget_password));
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause must pick the same page name so each onPageStart has a matching
        // onPageEnd; sources 0 and 5 share "SignPhone".
        if (source == 0 || source == 5) {
            MobclickAgent.onPageStart("SignPhone");
            MobclickAgent.onResume(this);
        } else {
            MobclickAgent.onPageStart("FindPwdPhone");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (source == 0 || source == 5) {
            MobclickAgent.onPageEnd("SignPhone");
            MobclickAgent.onPause(this);
        } else {
            MobclickAgent.onPageEnd("FindPwdPhone");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the get-code button is given this listener, in initView.
        switch (v.getId()) {
            case R.id.bt_sign_up_get_code:
                if (source == 0 || source == 5) {
                    MobclickAgent.onEvent(this, "SignupCapchaClick");
                } else {
                    MobclickAgent.onEvent(this, "FindPwdCaptchaClick");
                }

                getCode();
                break;
        }
    }

    private void initView() {
        etSignUpPhone = (EditText) findViewById(R.id.et_sign_up_phone);

        findViewById(R.id.bt_sign_up_get_code).setOnClickListener(this);
    }

    /**
     * 获取验证码事件方法
     */
    private void getCode() {
        // This local shadows the phone field, which is assigned only once the number reaches
        // sendVerifyCode.
        String phone = etSignUpPhone.getText().toString();

        // The empty check runs first, so a blank field shows the empty-phone message rather than
        // the format error.
        if (StringUtil.isEmpty(phone)) {
            ToastHelper.show(this, R.string.phone_not_empty);
            return;
        }

        if (!StringUtil.isMobilePhone(phone)) {
            ToastHelper.show(this, R.string.phone_error);
            return;
        }

        sendVerifyCode(phone);

    }

    /**
     * 发送验证码请求方法
     *
     * @param phone 手机号
     */
    private void sendVerifyCode(String phone) {
        // Returns before the dialog is created, so no dialog is left open when offline.
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
            return;
        }

        Map<String, String> postParams = new HashMap<>();
        this.phone = phone;
        postParams.put("mobile", phone);
        if ( source == 0 || source == 5 ) {
            postParams.put("desc", SignUp);
        } else {
            postParams.put("desc", FindPassword);
        }

        // Final so both anonymous listeners can reach it; the success and error paths each dismiss
        // it.
        final AdLoadingDialog progressDialog = new AdLoadingDialog(this);
        progressDialog.setMessage("验证码发送中");
        progressDialog.show();
        GsonRequest<ResponseEntity<String>> sendVerifyCodeRequest = new GsonRequest<ResponseEntity<String>>(
                Request.Method.POST,
                WebParams.SEND_VERIFY_CODE,
                new TypeToken<ResponseEntity<String>>() {
                }.getType(),
                null,
                postParams,
                new Response.Listener<ResponseEntity<String>>() {
                    @Override
                    public void onResponse(ResponseEntity<String> response) {
                        progressDialog.dismiss();
                        // A status of 0 counts as success. A null response or any other status
                        // only logs a failure event, and the user stays on this screen.
                        if (response != null && response.getStatus() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", SignUpStep1Activity.this.phone);

                            if (source == 0) {
                                MobclickAgent.onEvent(SignUpStep1Activity.this, "SignupCaptchaSucc");
                                Intent intent = new Intent(SignUpStep1Activity.this, SignUpActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (source == 5) {
                                MobclickAgent.onEvent(SignUpStep1Activity.this, "SignupCaptchaSucc");
                                // Source 5 also forwards "source" (2, SignUpActivity's binding
                                // flow) and "unionaccount" so SignUpActivity can bind the phone to
                                // the third-party account; source 0 sends only the phone.
                                bundle.putInt("source", 2);
                                bundle.putString("unionaccount", thirdUid);
                                Intent intent = new Intent(SignUpStep1Activity.this, SignUpActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                MobclickAgent.onEvent(SignUpStep1Activity.this, "FindPwdCaptchaSucc");
                                Intent intent = new Intent(SignUpStep1Activity.this, ForgetPasswordActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                            // Finishing after starting the next screen means Back from there does
                            // not return to this step.
                            finish();
                        } else {
                            if (source == 0 || source == 5) {
                                MobclickAgent.onEvent(SignUpStep1Activity.this, "SignupCaptchaFail");
                            } else {
                                MobclickAgent.onEvent(SignUpStep1Activity.this, "FindPwdCaptchaFail");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (source == 0 || source == 5) {
                            MobclickAgent.onEvent(SignUpStep1Activity.this, "SignupCaptchaFail");
                        } else {
                            MobclickAgent.onEvent(SignUpStep1Activity.this, "FindPwdCaptchaFail");
                        }
                        // Dismissed after the failure event is logged; no message is shown to the
                        // user on this path.
                        progressDialog.dismiss();
                    }
                });

        AppContext.getInstance().addRequest(sendVerifyCodeRequest, TAG);
    }

}
