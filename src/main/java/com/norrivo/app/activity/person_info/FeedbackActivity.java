/*
 * Feedback form where the user types feedback, picks a type from a bottom popup list, enters
 * contact details and submits. A counter shows the typed length against 200. sendFeedback checks
 * the network, content and contact in that order, then posts form fields plus device brand, model
 * and OS release. A loading dialog stays up until the response or error arrives. The popup reuses
 * the choices and adapter built once in initData. onStop cancels any pending submit by its tag.
 */
package com.norrivo.app.activity.person_info;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.adapters.PopupListAdapter;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends GeneralActivity {
    private EditText feedbackContentView;// 反馈意见
    private EditText feedbackPhoneView;// 联系方式
    private TextView feedbackCharCountView;// 字符记数
    private PopupWindow popupWindow;
    private LinearLayout feedbackTypeLLView;// 反馈类型
    private TextView feedbackTypeTvView;// 反馈类型
    /**
     * The last entry is the cancel option; the popup's click handler relies on it being last.
     */
    private List<String> choices;
    private PopupListAdapter adapter;
    /**
     * The same tag is used for addRequest in sendFeedback and cancelRequest in onStop, so the two
     * must stay equal.
     */
    private static final String SAVE_FEEDBACK = "save_feedback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setBack();
        setTitle(getString(R.string.title_feedback));
        initView();
    }

    private void initView() {
        feedbackContentView = (EditText) findViewById(R.id.feedback_content);
        feedbackPhoneView = (EditText) findViewById(R.id.feedback_phone);
        feedbackCharCountView = (TextView) findViewById(R.id.feedback_char_count);
        feedbackTypeTvView = (TextView) findViewById(R.id.feedback_type_tv);
        feedbackTypeLLView = (LinearLayout) findViewById(R.id.feedback_type_ll);

        feedbackContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 字符提示
                feedbackCharCountView.setText(editable.toString().length() + "/200");
            }
        });

        //反馈类型选择
        feedbackTypeLLView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        // 提交意见
        findViewById(R.id.feedback_commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });

        // initData runs last, but the adapter is only needed when the popup first opens, so it is
        // ready by then.
        initData();
    }

    private void initData() {
        choices = new ArrayList<>();
        choices.add("使用问题");
        choices.add("功能建议");
        choices.add("数据错误");
        choices.add("其他问题");
        // Must stay last: choosing it closes the popup without changing the type.
        choices.add("取消");
        adapter = new PopupListAdapter(this, choices, R.layout.item_text);
    }

    /**
     * 发送意见反馈
     */
    private void sendFeedback() {
        // The first failing check shows a toast and nothing is sent. The empty checks do not trim,
        // so whitespace-only text passes.
        if (!NetUtil.checkNetwork(FeedbackActivity.this)) {
            NetUtil.showToast(FeedbackActivity.this);
        } else if (TextUtils.isEmpty(feedbackContentView.getText().toString())) {
            ToastHelper.show(this, "请输入反馈内容！");
        } else if (TextUtils.isEmpty(feedbackPhoneView.getText().toString())) {
            ToastHelper.show(this, "请输入联系方式！");
        } else {

            // The dialog is final so both listeners can dismiss it, whichever way the request
            // ends.
            final AdLoadingDialog progressDialog = new AdLoadingDialog(this);
            progressDialog.setMessage("意见反馈中");
            progressDialog.show();

            Map<String, String> params = new HashMap<>();
            // Appending "" turns the patient id into a string for the form map.
            params.put("userid", AppContext.getInstance().getUser_2().getPatientid() + "");
            params.put("suggest", feedbackContentView.getText().toString());
            params.put("role", 1 + "");
            // Sends whatever the type TextView shows, which is the layout's initial text if the
            // user never picked a type.
            params.put("suggesttype", feedbackTypeTvView.getText().toString());
            params.put("contactWay", feedbackPhoneView.getText().toString());
            // The model is brand and model joined by a space. The platform has no space, so
            // release "10" gives "android10".
            params.put("model", Build.BRAND + " " + Build.MODEL);
            params.put("platform", "android" + Build.VERSION.RELEASE);
            Log.d("paltform---", Build.BRAND + " " + Build.MODEL + "  " + Build.VERSION.RELEASE );
            GsonRequest<ResponseEntity<Object>> request = new GsonRequest<>(Request.Method.POST,
                    WebParams.SAVE_FEEDBACK,
                    new TypeToken<ResponseEntity<Object>>() {
                    }.getType(),
                    null,
                    params,
                    new Response.Listener<ResponseEntity<Object>>() {
                        @Override
                        public void onResponse(ResponseEntity<Object> response) {
                            progressDialog.dismiss();
                            // Status 0 means saved: a toast is shown and the screen closes.
                            // Otherwise the server's errmsg is shown and the form stays open.
                            if (response != null && response.getStatus() == 0) {
                                ToastHelper.show(FeedbackActivity.this, "提交成功，感谢您的反馈！");
                                finish();
                            } else {
                                ToastHelper.show(FeedbackActivity.this, response.getErrmsg());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or parse error only closes the dialog and shows the user
                            // no message.
                            progressDialog.dismiss();
                        }
                    });
            AppContext.getInstance().addRequest(request, SAVE_FEEDBACK);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag keeps the callbacks from running after the screen has stopped.
        AppContext.getInstance().cancelRequest(SAVE_FEEDBACK);
    }

    private void showPopupWindow() {
        // A new, detached copy of the activity layout is used only as the anchor for
        // showAtLocation.
        View parentView = getLayoutInflater().inflate(R.layout.activity_feedback, null);
        View view = getLayoutInflater().inflate(R.layout.view_popup, null);
        ListView choicList = (ListView) view.findViewById(R.id.choice_list);
        choicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the cancel entry, so it closes the popup without setting a
                // type.
                if (position != choices.size() - 1) {
                    feedbackTypeTvView.setText(choices.get(position));
                }
                popupWindow.dismiss();
            }
        });
        choicList.setAdapter(adapter);
        // A new popup is built on every open. dismiss is overridden so the dim view_bg overlay is
        // hidden on every path that calls dismiss, not only item clicks.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {
            @Override
            public void dismiss() {
                findViewById(R.id.view_bg).setVisibility(View.GONE);
                super.dismiss();
            }
        };
        parentView.setAlpha(0.1f);
        // The overlay is shown before the popup and hidden again in the overridden dismiss.
        findViewById(R.id.view_bg).setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
}
