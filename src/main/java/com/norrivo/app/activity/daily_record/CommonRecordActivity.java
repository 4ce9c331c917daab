/*
 * Base screen for the daily record forms. It reads mode, selectedDate and code from the launching
 * Intent, wires the shared history menu, date label and save button, and sends a record to the
 * server as JSON. onCreate creates the loading dialog and then calls initView, which first calls
 * the subclass's onCreateSuperView so that its layout exists before any findViewById here. A
 * subclass gathers its input in saveData, passes JSON to uploadData, and receives the outcome in
 * onExecuteSuccess, while mode values 1 to 6 choose which history screen the menu opens.
 */
package com.norrivo.app.activity.daily_record;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.activity.daily_record.historyrecord.BUltraRecordHistory;
import com.norrivo.app.activity.daily_record.historyrecord.DailyRecordHistory;
import com.norrivo.app.activity.daily_record.historyrecord.DoctorAdviceHistory;
import com.norrivo.app.activity.daily_record.historyrecord.TemperatureHistory;
import com.norrivo.app.activity.daily_record.historyrecord.TestPaperRecordHistory;
import com.norrivo.app.activity.daily_record.historyrecord.WhiteRecordHistory;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.DailySaveResponse;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonRecordActivity extends GeneralActivity
{
    /**
     * Request code used for every history screen launched from the menu; 0x11 is 17.
     */
    public static int DailyRequestCode=0x11;

    protected Dialog loadingDialog;

    /**
     * Path segment appended to the record URL in uploadData; it is also forwarded to the history
     * screens.
     */
    public String code;

    public String selectedDate;

    /**
     * Record kind. Values 1 to 6 enable the history menu, and 0 is the default when the Intent has
     * no such extra.
     */
    protected int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created before initView runs, so uploadData can show it from any subclass callback.
        loadingDialog = AlertDialogUtil.getInstance(CommonRecordActivity.this).loadingDialog();
        initView();
    }

    /**
     * Reloads mode, date and code from the Intent passed in rather than the launching one, using
     * the same keys and defaults as initView, and then refreshes the date label.
     */
    protected void initActivityResult(Intent data)
    {
        mode = data.getIntExtra("mode", 0);
        selectedDate = data.getStringExtra("selectedDate");
        code = data.getStringExtra("code");
        try
        {
            TextView time = (TextView) findViewById(R.id.daily_record_time);
            time.setText(selectedDate);
        } catch (Exception ignored)
        {

        }
    }

    /**
     * 初始化公共View
     */
    private void initView()
    {
        // Must run first: the subclass sets its content view here, and every lookup below depends
        // on it.
        onCreateSuperView();
        setBack();
        mode = getIntent().getIntExtra("mode", 0);
        selectedDate = getIntent().getStringExtra("selectedDate");
        code = getIntent().getStringExtra("code");
        // Only modes 1 to 6 get the history menu entry and its click listener.
        if (mode >= 1 && mode <= 6)
        {
            addItem("历史数据");
            findViewById(R.id.menu_text).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // mode is read when the click happens, not when the listener is created, so a
                    // later initActivityResult changes which history screen opens.
                    Intent intent;
                    if (mode == 1)
                    {
                        TCAgent.onEvent(getApplicationContext(), "animal heat", "animal heat_history");
                        intent = new Intent(CommonRecordActivity.this, TemperatureHistory.class);
                    } else if (mode == 2)
                    {
                        TCAgent.onEvent(getApplicationContext(), "test paper", "test paper_history");
                        intent = new Intent(CommonRecordActivity.this, TestPaperRecordHistory.class);
                    } else if (mode == 3)
                    {
                        TCAgent.onEvent(getApplicationContext(), "B ultrasonic", "B ultrasonic_history");
                        intent = new Intent(CommonRecordActivity.this, BUltraRecordHistory.class);
                    } else if (mode == 4)
                    {
                        TCAgent.onEvent(getApplicationContext(), "whites_history", "whites_history");
                        intent = new Intent(CommonRecordActivity.this, WhiteRecordHistory.class);
                    } else if (mode == 5)
                    {
                        TCAgent.onEvent(getApplicationContext(), "body_history", "body_history");
                        intent = new Intent(CommonRecordActivity.this, DailyRecordHistory.class);
                    } else if (mode == 6)
                    {
                        TCAgent.onEvent(getApplicationContext(), "doctor's advice", "doctor's advice_history");
                        intent = new Intent(CommonRecordActivity.this, DoctorAdviceHistory.class);
                    } else
                    {
                        intent = new Intent();
                    }
                    // The history screen receives the same mode and code as this form.
                    intent.putExtra("mode", mode);
                    intent.putExtra("code", code);
                    startActivityForResult(intent, DailyRequestCode);
                }
        });
        }

        // If the layout lacks the date label, the exception ends this block before the save button
        // gets its listener.
        try
        {
            TextView time = (TextView) findViewById(R.id.daily_record_time);
            time.setText(selectedDate);
            findViewById(R.id.daily_record_save).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    saveData();
                }
            });
        } catch (Exception ignored){}
    }

    /**
     * Shorthand for creating a new record: with no uuid, the request is a POST.
     */
    public void uploadData(String str_data)
    {
        uploadData(str_data, null);
    }

    /**
     * 上传 json 数据，uuid 为空时新增，否则更新。
     */
    public void uploadData(String str_data, final String uuid)
    {
        // With no network, a toast is shown and nothing is sent.
        if(!NetUtil.checkNetwork(this))
            NetUtil.showToast(this);
        else
        {
            loadingDialog.show();
            String url;
            // An update targets .../code/uuid=value and a new record targets .../code; for
            // example, code "temperature" with uuid "u1" gives DAILY_RECORD_DATA +
            // "/temperature/uuid=u1".
            if(uuid != null)
            {
                 url = WebParams.DAILY_RECORD_DATA +
                        "/" + code + "/uuid=" + uuid;
            }else
            {
                 url = WebParams.DAILY_RECORD_DATA +
                        "/" + code;
            }
            Log.d("--url--",url);
            try
            {
                 // str_data must be a JSON object; text that fails to parse is only logged, and no
                 // request is queued.
                 JSONObject array = new JSONObject(str_data);
                // The HTTP method follows the uuid, matching the URL chosen above: null sends
                // POST, and anything else sends PUT.
                JsonRequest<JSONObject> request = new JsonObjectRequest(uuid == null ? Request.Method.POST : Request.Method.PUT, url, array, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loadingDialog.dismiss();
                        try
                        {
                            // Only status 0 counts as saved. Any other status, or a missing field
                            // that throws JSONException, shows the failure toast and skips
                            // onExecuteSuccess.
                            if (response != null && (response.getInt("status") == 0))
                            {
                                ToastHelper.show(CommonRecordActivity.this, "保存成功");
                                // For an update no fields are set on this object, so subclasses
                                // see no uuid after a PUT.
                                DailySaveResponse saveResponse = new DailySaveResponse();
                                //如果没有UUid 说明是新增，所以其返回 uuid
                                if(uuid == null)
                                {
                                    // A new record's content must hold both uuid and success; if
                                    // either is missing, the JSONException path reports failure
                                    // even though the server returned status 0.
                                    JSONObject data = response.getJSONObject("content");
                                    saveResponse.setUuid(data.getString("uuid"));
                                    saveResponse.setSuccess(data.getBoolean("success"));
                                }
                                onExecuteSuccess(saveResponse);
                            } else
                                ToastHelper.show(CommonRecordActivity.this, "保存失败！");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            ToastHelper.show(CommonRecordActivity.this, "保存失败！");
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        ToastHelper.show(CommonRecordActivity.this, "保存失败！");
                        loadingDialog.dismiss();
                    }
                }){
                    // Adds JSON Accept and Content-Type headers to the request.
                    @Override
                    public Map<String, String> getHeaders()
                    {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Accept", "application/json");
                        params.put("Content-Type", "application/json; charset=UTF-8");
                        return params;
                    }
                };
                // The URL doubles as the queue tag, so uploads to the same record share one tag.
                AppContext.getInstance().addRequest(request, url);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * 子类自定义创建UI
     */
    public abstract void onCreateSuperView();

    /**
     * 子类 执行 保存数据的数据。
     */
    public abstract void saveData();

    /**
     * 操作执行成功后回调
     *
     */
    public abstract void onExecuteSuccess(Object response);
}
