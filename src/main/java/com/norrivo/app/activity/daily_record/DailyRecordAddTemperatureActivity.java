/*
 * Lets the user add body temperature readings one at a time and lists the readings saved during
 * this session. A date and a value are picked through dialogs into two labels. The add button
 * validates them, builds a Temperature and first asks the server whether that date already has a
 * reading; if one exists, a confirmation dialog offers to overwrite it with a PUT through the
 * inherited uploadData, otherwise a POST creates it. onExecuteSuccess then resets the labels and
 * either updates the local row for that date or appends a new one, and deletes go through
 * deleteData as a DELETE request.
 */
package com.norrivo.app.activity.daily_record;

import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.daily_record.historyrecord.OnRecordDeleteListener;
import com.norrivo.app.adapters.daily_record.DailyAddTemperatureAdapter;
import com.norrivo.app.views.CustomDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.DailyRecordBean.TemperatureRecordList;
import com.norrivo.entity.DailySaveResponse;
import com.norrivo.entity.Temperature;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体温表 添加数据页面
 */
public class DailyRecordAddTemperatureActivity extends CommonRecordActivity implements View.OnClickListener, OnRecordDeleteListener
{


    private TextView mDateTv;
    private TextView mTemperatureTv;
    private Button mSettingBtn;
    private ListView mListView;

    /**
     * The reading being saved. addTemperature replaces it on each add, and onExecuteSuccess uses
     * whatever reading it holds when the response arrives.
     */
    private Temperature mTemperature;

    private DailyAddTemperatureAdapter mAdapter;
    /**
     * Rows shown by mAdapter; in this class, rows are added only in onExecuteSuccess after a
     * successful save.
     */
    private List<Temperature> mDatas;


    @Override
    public void onCreateSuperView()
    {
        // Called from CommonRecordActivity.initView before that method's own lookups, so the base
        // class searches this layout.
        setContentView(R.layout.activity_add_temperature);
        setTitle(getResources().getString(R.string.daily_record_temperature_add));
        init();
    }

    private void init()
    {
        mDateTv = (TextView) findViewById(R.id.setting_date_tv);
        mTemperatureTv = (TextView) findViewById(R.id.setting_temperature_tv);
        mSettingBtn = (Button) findViewById(R.id.daily_setting_btn);
        mListView = (ListView) findViewById(R.id.daily_add_temperature_list_view);

        mDateTv.setOnClickListener(this);
        mTemperatureTv.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);

        // The same list is given to the adapter, so changes made below show up after
        // notifyDataSetChanged.
        mDatas = new ArrayList<>();
        mAdapter = new DailyAddTemperatureAdapter(this, mDatas, R.layout.item_add_temperature);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void saveData()
    {

    }

    @Override
    public void onClick(View v)
    {
        // Both pickers only write the chosen text into their label; nothing is saved until the add
        // button is pressed.
        switch (v.getId())
        {
            case R.id.setting_date_tv:
                AlertDialogUtil.showDateDiaglog(this, new AlertDialogUtil.OnClickWithTextListener()
                {
                    @Override
                    public void onClick(View v, String value)
                    {
                        mDateTv.setText(value);
                    }
                });
                break;
            case R.id.setting_temperature_tv:
                AlertDialogUtil.showTemperatureDialog(this, new AlertDialogUtil.OnClickWithTextListener()
                {
                    @Override
                    public void onClick(View v, String value)
                    {
                        mTemperatureTv.setText(value);
                    }
                });
                break;
            case R.id.daily_setting_btn:
                addTemperature();
                break;
        }
    }

    private void addTemperature()
    {
        String date = mDateTv.getText().toString();
        String temper = mTemperatureTv.getText().toString();
        // Both labels start with placeholder texts, so a label that still shows its placeholder
        // counts as unset, just like empty text.
        if (TextUtils.isEmpty(date) || "选择日期".equals(date))
        {
            ToastHelper.show(this, "日期不能为空！");
            return;
        }
        if (TextUtils.isEmpty(temper) || "设置体温".equals(temper))
        {
            ToastHelper.show(this, "体温不能为空！");
            return;
        }

        // Built from the patient id as a string, two timestamps from DateUtil.formatFullDate(new
        // Date()), the chosen date, and the label parsed as a float; for example, "36.5" becomes
        // 36.5f.
        mTemperature = new Temperature(
                AppContext.getInstance().getUser_2().getPatientid() + "",
                DateUtil.formatFullDate(new Date()),
                DateUtil.formatFullDate(new Date()),
                date,
                Float.parseFloat(temper)
        );
        // Nothing is uploaded yet, because getTemperature first checks for an existing reading on
        // that date.
        getTemperature(mTemperature);
    }

    @Override
    public void onExecuteSuccess(Object object)
    {
        DailySaveResponse response = (DailySaveResponse) object;
        // The labels go back to their placeholders, so the next add starts unset.
        mDateTv.setText("选择日期");
        mTemperatureTv.setText("设置体温");
        // After an update the response carries no uuid, so the uuid of the updated record is
        // kept; matching below is by record date, not uuid.
        if (response.getUuid() != null)
            mTemperature.setUuid(response.getUuid());
        // Matching by date keeps one row per date: a date already listed gets its value replaced
        // and the loop stops, and otherwise the reading is appended.
        for (Temperature temperature : mDatas)
        {
            if (mTemperature.getRecorddate().equals(temperature.getRecorddate()))
            {
                temperature.setValue(mTemperature.getValue());
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
        mDatas.add(mTemperature);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemDelete(Object object, int position)
    {
        // position indexes mDatas; the item is removed only after the server reports status 0, so
        // the row itself is kept and removed then.
        deleteData(new Gson().toJson(object), mDatas.get(position).getUuid(), position);
    }

    public void deleteData(String str_data, final String uuid, final int position)
    {
        // The row object is captured now and later removed by reference, so the correct row is
        // removed even if the list has shifted by the time the response arrives.
        final Temperature item = mDatas.get(position);
        try
        {
            JSONObject array = new JSONObject(str_data);
            // DELETE to .../temperature/ followed by the uuid, with the record's JSON as the
            // request body.
            JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.DELETE, WebParams.DAILY_RECORD_DATA +
                    "/temperature/" + uuid, array, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        if (response != null && (response.getInt("status") == 0))
                        {
                            mDatas.remove(item);
                            mAdapter.notifyDataSetChanged();
                            ToastHelper.show(DailyRecordAddTemperatureActivity.this, "删除成功");
                        } else
                            ToastHelper.show(DailyRecordAddTemperatureActivity.this, "删除失败");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        ToastHelper.show(DailyRecordAddTemperatureActivity.this, "删除失败");
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On a transport error the row stays in the list.
                    ToastHelper.show(DailyRecordAddTemperatureActivity.this, "删除失败");
                }
            })
            {
                @Override
                public Map<String, String> getHeaders()
                {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Accept", "application/json");
                    params.put("Content-Type", "application/json; charset=UTF-8");
                    return params;
                }
            };
            AppContext.getInstance().addRequest(request, "aa");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取体温数据
     */
    private void getTemperature(final Temperature temperature)
    {
        // Queries readings for the current patient on the chosen date; recorddate is concatenated
        // into the URL unchanged.
        String url = WebParams.DAILY_RECORD_DATA
                + "/temperature?userid=" + AppContext.getInstance().getUser_2().
                getPatientid() + "&recorddate=" + temperature.getRecorddate();
        Log.d("--url--", url);
        GsonRequest<ResponseEntity<TemperatureRecordList>> request = new GsonRequest<>(
                Request.Method.GET, url,
                new TypeToken<ResponseEntity<TemperatureRecordList>>()
                {
                }.getType(),
                null,
                null,
                new Response.Listener<ResponseEntity<TemperatureRecordList>>()
                {
                    @Override
                    public void onResponse(ResponseEntity<TemperatureRecordList> response)
                    {
                        if (response != null
                                && response.getStatus() == 0)
                        {
                            TemperatureRecordList recordList = response.getContent();
                            final List<Temperature> list = recordList.getList();
                            // Only the first returned reading is compared against and offered for
                            // overwrite.
                            if (list.size() > 0)
                            {
                                final float temper = temperature.getValue();
                                final Temperature temperature1 = list.get(0);
                                // The message shows the stored value and the new value before the
                                // user confirms.
                                final CustomDialog customDialog = CustomDialog.newInstance("更改体温", temperature.getRecorddate() + "体温已存在，" + "是" + temperature1.getValue() + "是否更改为" + temperature.getValue() + "?", "确定", "取消");
                                customDialog.setmListener(new CustomDialog.CustomDialogListener()
                                {
                                    @Override
                                    public void onDialogPositiveClick(DialogFragment dialog)
                                    {
                                        // The server's record is sent rather than the new object,
                                        // so its uuid and other stored fields travel with the new
                                        // value, and the PUT goes to that uuid.
                                        temperature1.setValue(temper);
                                        // Gives mTemperature the server record's uuid, so the
                                        // local row can later be deleted with it.
                                        temperature.setUuid(temperature1.getUuid());
                                        uploadData(new Gson().toJson(temperature1), temperature1.getUuid());
                                        customDialog.dismiss();
                                    }

                                    @Override
                                    public void onDialogNegativeClick(DialogFragment dialog)
                                    {
                                        // Cancelling sends nothing and leaves the labels as they
                                        // are.
                                        customDialog.dismiss();
                                    }
                                });
                                customDialog.show(getSupportFragmentManager(), "edit_temperature");
                            } else
                            {
                                // When that date has no reading, the new one is sent as a POST,
                                // and the server's uuid comes back to onExecuteSuccess.
                                uploadData(new Gson().toJson(temperature), null);
                            }
                        } else
                        {
                            // A non-zero status and a transport error give the same toast, and no
                            // upload is attempted.
                            ToastHelper.show(DailyRecordAddTemperatureActivity.this, "网络请求失败！");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        ToastHelper.show(DailyRecordAddTemperatureActivity.this, "网络请求失败！");
                    }
                }
        );
        // The query URL serves as the queue tag.
        AppContext.getInstance().addRequest(request, url);
    }
}
