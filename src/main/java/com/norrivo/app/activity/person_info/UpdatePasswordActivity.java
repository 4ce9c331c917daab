/*
 * Lets the user set or change the account password. When the cached user has no password
 * (getHaspassword() is 0), the old-password field is hidden and only the new password and its
 * confirmation are checked; otherwise all three fields must be filled. Passwords are MD5-hashed
 * and posted with the patient id to the update endpoint through a tagged Volley request, which
 * onStop cancels. On a zero status the user is stored again, the quick login screen opens, an
 * update_password broadcast goes out and this screen finishes. MobclickAgent records page time and
 * click, success and failure events around the flow.
 */
package com.norrivo.app.activity.person_info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.activity.sign_login.QuickLoginActivity;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;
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

public class UpdatePasswordActivity extends GeneralActivity implements View.OnClickListener {

    /**
     * Tag under which the request is queued, so onStop can cancel it by the same name.
     */
    private static final String UPDATE_PASSWORD = "updatepassword";
    private EditText updateOriginPassword;
    private EditText updateNewPassword;
    private EditText updateVerifyNewPassword;
    private String originPassword;
    private String newPassword;
    private String verifyNewPassword;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        setBack();
        setTitle(getString(R.string.title_update_password));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must pair with the onPageEnd and onPause calls in onPause so the page time is measured.
        MobclickAgent.onPageStart("ModifyPwd"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ModifyPwd");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        updateNewPassword = (EditText) findViewById(R.id.update_new_password);
        updateVerifyNewPassword = (EditText) findViewById(R.id.update_verify_new_password);
        updateOriginPassword = (EditText) findViewById(R.id.update_origin_password);
        // Hides the old-password field when there is no existing password; updatePassword reads
        // the same flag to pick its branch, so the two checks must agree.
        if (AppContext.getInstance().getUser_2().getHaspassword() == 0)
            updateOriginPassword.setVisibility(View.GONE);
        findViewById(R.id.update_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_sure:
                MobclickAgent.onEvent(this, "ModifyPwdClick");
                updatePassword();
                break;

            default:
                break;
        }
    }

    private void updatePassword() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            // 对话框
            final AdLoadingDialog dialog = new AdLoadingDialog(this);
            dialog.setMessage("修改中...");
            dialog.show();

            // 参数
            Map<String, String> map = new HashMap<>();
            // Same flag test as in initView: in this branch only the new password and its
            // confirmation are read.
            if (AppContext.getInstance().getUser_2().getHaspassword() == 0) {
                newPassword = updateNewPassword.getText().toString();
                verifyNewPassword = updateVerifyNewPassword.getText().toString();
                if (StringUtil.isEmpty(newPassword) || StringUtil.isEmpty(verifyNewPassword)) {
                    ToastHelper.show(UpdatePasswordActivity.this, "您填写的信息不完整");
                    dialog.dismiss();
                    return;
                }

                // The 6 to 18 character rule named in the toast is applied through isPassword
                // here; the branch with an existing password does not call it.
                if (!StringUtil.isPassword(newPassword)) {
                    ToastHelper.show(this, "您的密码必须在6~18位之间");
                    dialog.dismiss();
                    return;
                }

                if (!newPassword.equals(verifyNewPassword)) {
                    ToastHelper.show(this, R.string.toast_password_not_equal);
                    dialog.dismiss();
                    return;
                }
                // Only the MD5 digest goes into the form; the plain text password is not sent.
                map.put("newpassword", com.jalbenia.commons.util.StringUtil.md5(newPassword));
            } else {
                originPassword = updateOriginPassword.getText().toString();
                newPassword = updateNewPassword.getText().toString();
                verifyNewPassword = updateVerifyNewPassword.getText().toString();
                if (StringUtil.isEmpty(originPassword) || StringUtil.isEmpty(newPassword)
                        || StringUtil.isEmpty(verifyNewPassword)) {
                    ToastHelper.show(UpdatePasswordActivity.this, "您填写的信息不完整");
                    dialog.dismiss();
                    return;
                }

                if (!newPassword.equals(verifyNewPassword)) {
                    ToastHelper.show(this, R.string.toast_password_not_equal);
                    dialog.dismiss();
                    return;
                }
                map.put("oldpassword", com.jalbenia.commons.util.StringUtil.md5(originPassword));
                map.put("newpassword", com.jalbenia.commons.util.StringUtil.md5(newPassword));
            }
            user = AppContext.getInstance().getUser_2();
            // Appending an empty string turns the numeric id into the String the form map needs.
            map.put("patientid", user.getPatientid() + "");

            // 网络请求
            GsonRequest<ResponseEntity<Object>> request = new GsonRequest<ResponseEntity<Object>>(1, WebParams.UPDATE_PASSWORD, new TypeToken<ResponseEntity<Object>>() {
            }.getType(), null, map, new Response.Listener<ResponseEntity<Object>>() {
                @Override
                public void onResponse(ResponseEntity<Object> objectResponseEntity) {
                    dialog.dismiss();
                    // The server message is shown whenever a body arrives, on success as well as
                    // failure.
                    if (objectResponseEntity != null)
                        ToastHelper.show(UpdatePasswordActivity.this, objectResponseEntity.getErrmsg());
                    if (objectResponseEntity != null && objectResponseEntity.getStatus() == 0) {
                        MobclickAgent.onEvent(UpdatePasswordActivity.this, "ModifyPwdSucc");
                        // Stores the user read just before the request back into AppContext.
                        AppContext.getInstance().setUser(user);
                        startActivity(new Intent(UpdatePasswordActivity.this, QuickLoginActivity.class));
                        // Lets other screens react to the change; finishing afterwards means Back
                        // does not return to this form.
                        sendBroadcast(new Intent("com.norrivo.update_password"));
                        finish();
                    } else{
                        MobclickAgent.onEvent(UpdatePasswordActivity.this, "ModifyPwdFail");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error the dialog only closes; no toast is shown.
                    MobclickAgent.onEvent(UpdatePasswordActivity.this, "ModifyPwdFail");
                    dialog.dismiss();
                }
            });
            AppContext.getInstance().addRequest(request, UPDATE_PASSWORD);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a request still in flight when the screen is hidden, so its callbacks are not
        // delivered to a stopped screen.
        AppContext.getInstance().cancelRequest(UPDATE_PASSWORD);
    }
}
