/*
 * Completes sign-up for a phone number that has no account yet by asking for a nickname. The phone
 * comes from the intent extra; on confirm, signUp posts the phone and nickname to the fast sign-up
 * endpoint. A zero status stores the returned User in AppContext, saves the phone and a security
 * header in shared preferences, opens MainActivity, finishes and broadcasts a sign-in action. A
 * TextWatcher caps the nickname at 16 units as counted by calculateLength, where characters of
 * code 128 or above count double.
 */
package com.norrivo.app.activity.sign_login;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.views.AdClearEditText;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.SharedPreferenceHelper;
import com.jalbenia.commons.util.StringUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

public class LogInNewUserActivity extends CommonActivity implements View.OnClickListener {
    private AdClearEditText registerEtNickname;
    private String phone;
    /**
     * Tag for the sign-up request; onStop cancels by it.
     */
    private static final String FAST_SIGN_UP = "fast_sign_up";

    @Override
    public void initView() {
        setContentView(R.layout.activity_log_in_new_user);
        registerEtNickname = (AdClearEditText) findViewById(R.id.register_et_nickname);
        registerEtNickname.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        // Null if the caller omitted the extra.
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    public void setListener() {
        findViewById(R.id.register_bt_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_bt_sure:
                signUp(phone, registerEtNickname.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * 快速注册服务
     */
    public void signUp(final String phone, String username) {
        // Only emptiness is checked here; the length cap is enforced by the TextWatcher while
        // typing.
        if (TextUtils.isEmpty(username)) {
            ToastHelper.show(this, "用户名不能为空");
            return;
        }
        final Dialog loadingDialog = AlertDialogUtil.getInstance(this).loadingDialog();
        loadingDialog.show();

        // 注册参数
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("username", username);

        GsonRequest<ResponseEntity<User>> request = new GsonRequest<>(1, WebParams.FAST_SIGN_UP, new TypeToken<ResponseEntity<User>>() {
        }.getType(), null, map, new Response.Listener<ResponseEntity<User>>() {
            @Override
            public void onResponse(ResponseEntity<User> response) {
                loadingDialog.dismiss();
                if (response != null && response.getStatus() == 0) {
                    User user = response.getContent();
                    AppContext.getInstance().setUser(user);
                    // 将用户手机号存入SP
                    SharedPreferenceHelper.getInstance().getSP().edit().putString("USER_PHONE", phone).commit();
                    // Builds the header from the returned token and uuid plus the app version name
                    // and channel; a zero status with no content would throw here.
                    SharedPreferenceHelper.getInstance().setSecurityHeader(user.getToken(), user.getUuid(), StringUtil.getVersionName(getApplicationContext()), StringUtil.getChannel(getApplicationContext()));
                    Intent intent = new Intent(LogInNewUserActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    sendBroadcast(new Intent("com.norrivo.sign_in"));
                } else if (response != null) {
                    ToastHelper.show(LogInNewUserActivity.this, response.getErrmsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only closes the dialog, with no message.
                loadingDialog.dismiss();
            }
        });
        AppContext.getInstance().addRequest(request, FAST_SIGN_UP);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppContext.getInstance().cancelRequest(FAST_SIGN_UP);
    }

    /**** 昵称长度限制监听 ****/
    private TextWatcher textWatcher = new TextWatcher() {
        // editStart and editEnd hold the cursor range captured at the start of each
        // afterTextChanged call.
        private int editStart;
        private int editEnd;
        private int maxLen = 16;

        public void afterTextChanged(Editable s) {
            editStart = registerEtNickname.getSelectionStart();
            editEnd = registerEtNickname.getSelectionEnd();
            // The listener is detached while the text is trimmed and reset, because setText would
            // otherwise trigger afterTextChanged again on its own change.
            registerEtNickname.removeTextChangedListener(textWatcher);
            if (!TextUtils.isEmpty(registerEtNickname.getText())) {
                registerEtNickname.getText().toString().trim();
                // Each pass deletes the character just before the cursor until the text fits; for
                // example, after eight Chinese characters, typing a ninth gives 18, so one pass
                // removes it and leaves 16.
                while (calculateLength(s.toString()) > maxLen) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
            }
            registerEtNickname.setText(s);
            // Puts the cursor back at the start position after it has moved back for each
            // deletion.
            registerEtNickname.setSelection(editStart);
            registerEtNickname.addTextChangedListener(textWatcher);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * 计算字数，非ASCII字符（如汉字、中文标点）算两个长度，其他算一个
     */
    private int calculateLength(String c) {
        char[] tempCharArray = c.toCharArray();
        int _over80Count = 0; // 超长长度变量
        for (int i = 0; i < tempCharArray.length; i++) {
            // Any char of 128 or above counts as two and anything below as one; for example, "ab"
            // plus two Chinese characters gives 1 + 1 + 2 + 2 = 6.
            if ((tempCharArray[i] >= 0x4E00 && tempCharArray[i] <= 0x9FFF)
                    || (tempCharArray[i] >= 0xA13F && tempCharArray[i] <= 0xAA40) || tempCharArray[i] >= 128) {
                _over80Count += 2;
            } else { // 其他算一个
                _over80Count++;
            }
        }
        return _over80Count;
    }
}
