/*
 * A holder for a row of nine daily-record image buttons. refreshView marks seven of them selected
 * when the Summary it receives holds the matching record for the day. Clicks go through one
 * listener. Most buttons open a record screen with today's date, a mode number, a record code and
 * the current record as extras. The sex button instead toggles its record on the server through
 * updateSexData. The Summary field is shared: refreshView sets it, onClick reads it, and the
 * success callback of the sex request writes the saved record back into it. The button fields are
 * assigned only in initView, so it has to run before refreshView or any click.
 */
package com.norrivo.app.holders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.assist.EventsDirActivity;
import com.norrivo.app.activity.daily_record.CalendarActivity;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordDoctorAdviceActivity;
import com.norrivo.app.activity.daily_record.DailyRecordRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordTemperatureActivity;
import com.norrivo.app.activity.daily_record.DailyRecordTestPaperActivity;
import com.norrivo.app.activity.daily_record.DailyRecordUltrasonicActivity;
import com.norrivo.app.activity.daily_record.DailyRecordWhiteActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.app.activity.daily_record.TestPaperAddActivity;
import com.norrivo.bases.BaseHolder;
import com.norrivo.bases.UiUtils;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BUltraRecord;
import com.norrivo.entity.DailyRecord;
import com.norrivo.entity.DoctorComment;
import com.norrivo.entity.MakeLoveRecord;
import com.norrivo.entity.Summary;
import com.norrivo.entity.Temperature;
import com.norrivo.entity.TestPaperRecord;
import com.norrivo.entity.WhiteRecord;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SPUtil;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsHolder extends BaseHolder<Object> implements View.OnClickListener {
    /**
     * Used to start activities and show toasts. updateSexData casts it to Activity to build the
     * loading dialog, so it must be an Activity whenever the sex button is clicked.
     */
    Context context;
    ImageButton menstruationBtn; // 生理期记录
    ImageButton temperatureBtn; // 体温测量记录
    ImageButton sexBtn; // 同房记录
    ImageButton ovulatoryBtn; // 排卵（排绒）记录
    ImageButton bUltrasonicBtn; // 超声记录
    ImageButton leukorrheaBtn; // 白带记录
    ImageButton physicalConditionBtn; // 日常调理记录
    ImageButton doctorAdviceBtn; // 医嘱用药记录
    ImageButton treatmentBtn;//准妈妈医疗操作
    /**
     * The last Summary passed to refreshView; it may be null. When it is null, record screens open
     * without a "value" extra and the sex toggle builds a fresh record.
     */
    private Summary mSummary;

    public UtilsHolder(Context context) {
        this.context = context;
    }

    /**
     * 加载视图holder视图
     *
     * @return 加载好的视图
     */
    @Override
    public View initView() {
        // Every id looked up below must exist in the index_utils layout; a missing one leaves its
        // field null and the setOnClickListener call below throws NullPointerException.
        View view = UiUtils.inflate(R.layout.index_utils);
        menstruationBtn = (ImageButton) view.findViewById(R.id.menstruation_btn);
        temperatureBtn = (ImageButton) view.findViewById(R.id.temperature_btn);
        sexBtn = (ImageButton) view.findViewById(R.id.sex_btn);
        ovulatoryBtn = (ImageButton) view.findViewById(R.id.ovulatory_btn);
        bUltrasonicBtn = (ImageButton) view.findViewById(R.id.b_ultrasonic_btn);
        leukorrheaBtn = (ImageButton) view.findViewById(R.id.leukorrhea_btn);
        physicalConditionBtn = (ImageButton) view.findViewById(R.id.physical_condition_btn);
        doctorAdviceBtn = (ImageButton) view.findViewById(R.id.doctor_advice_btn);
        treatmentBtn = (ImageButton) view.findViewById(R.id.treatment_btn);
        //监听事件
        menstruationBtn.setOnClickListener(this);
        temperatureBtn.setOnClickListener(this);
        sexBtn.setOnClickListener(this);
        ovulatoryBtn.setOnClickListener(this);
        bUltrasonicBtn.setOnClickListener(this);
        leukorrheaBtn.setOnClickListener(this);
        physicalConditionBtn.setOnClickListener(this);
        doctorAdviceBtn.setOnClickListener(this);
        treatmentBtn.setOnClickListener(this);
        return view;
    }

    /**
     * 刷新视图holder视图
     *
     * @param datas 要刷新的数据
     */
    @Override
    public void refreshView(Object datas) {
        // Any object that is not a Summary throws ClassCastException here. A null clears the
        // selection of all seven record buttons in the else branch.
        mSummary = (Summary) datas;
        if (mSummary != null) {

            Temperature temperature = mSummary.getTemperature();
            if (temperature != null) {
                temperatureBtn.setSelected(true);
            } else {
                temperatureBtn.setSelected(false);
            }
            MakeLoveRecord sexS = mSummary.getSex();
            if (sexS != null) {
                // An iscontracept value of 0 means the day is recorded, so the button shows
                // selected. onClick sends 0 when the button is unselected, so a successful toggle
                // and a later refresh agree on the button's state.
                if (sexS.getIscontracept() == 0) {
                    sexBtn.setSelected(true);
                } else {
                    sexBtn.setSelected(false);
                }
            } else {
                sexBtn.setSelected(false);
            }
            List<TestPaperRecord> ovulatory = mSummary.getOvulatory();
            // Ovulation results are a list, so the button counts as recorded only when the list is
            // both non-null and non-empty.
            if (ovulatory != null && ovulatory.size() > 0) {
                ovulatoryBtn.setSelected(true);
            } else {
                ovulatoryBtn.setSelected(false);
            }
            BUltraRecord bultrasonicinspection = mSummary.getBultrasonicinspection();
            if (bultrasonicinspection != null) {
                bUltrasonicBtn.setSelected(true);
            } else {
                bUltrasonicBtn.setSelected(false);
            }
            WhiteRecord leukorrhea = mSummary.getLeukorrhea();
            if (leukorrhea != null) {
                leukorrheaBtn.setSelected(true);
            } else {
                leukorrheaBtn.setSelected(false);
            }
            DailyRecord daily = mSummary.getDaily();
            if (daily != null) {
                physicalConditionBtn.setSelected(true);
            } else {
                physicalConditionBtn.setSelected(false);
            }
            DoctorComment doctoradvice = mSummary.getDoctoradvice();
            if (doctoradvice != null) {
                doctorAdviceBtn.setSelected(true);
            } else {
                doctorAdviceBtn.setSelected(false);
            }
        } else {
            // The menstruation and treatment buttons are never given a selected state here, with
            // or without a summary.
            temperatureBtn.setSelected(false);
            sexBtn.setSelected(false);
            ovulatoryBtn.setSelected(false);
            bUltrasonicBtn.setSelected(false);
            leukorrheaBtn.setSelected(false);
            physicalConditionBtn.setSelected(false);
            doctorAdviceBtn.setSelected(false);
        }
    }

    /**
     * 控件点击事件监听
     *
     * @param v 当前点击的view
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.menstruation_btn: { // 大姨妈
                TCAgent.onEvent(context, "Daily Record", "Daily Record_menstruation");
                //  判断是否有个人信息，得到是不是存在key-value
                String info = SPUtil.get("physicalInfo", null);
                if (info == null) {
                    // 没有个人信息，请先填写个人信息
                    Intent activity = new Intent(context, InitialInfoActivity.class);
                    context.startActivity(activity);
                } else {
                    // 有个人信息，进入大姨妈管理界面
                    Intent activity = new Intent(context, CalendarActivity.class);
                    context.startActivity(activity);
                }
                break;
            }
            case R.id.temperature_btn: {// 体温测量记录
                TCAgent.onEvent(context, "Daily Record", "Daily Record_animal heat");
                Intent activity = new Intent(context, DailyRecordTemperatureActivity.class);
                // 传入当前日期到体温记录界面
                activity.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                activity.putExtra("mode", 1);
                if (mSummary != null) {
                    activity.putExtra("value", mSummary.getTemperature());
                }
                activity.putExtra("code", DailyRecordActivity.TEMPERATURE);
                context.startActivity(activity);
                break;
            }
            case R.id.sex_btn: {// 同房记录
                TCAgent.onEvent(context, "Daily Record", "Daily Record_sleep");
                // The state is read from the button before any request. A selected button sends 1,
                // which clears the record, and an unselected one sends 0, which records it. The
                // callback later flips the button relative to this same reading.
                final boolean isSelect = v.isSelected();
                int state = isSelect ? 1 : 0;
                MakeLoveRecord mMakeLoveRecord = null;
                if (mSummary != null) {
                    mMakeLoveRecord = mSummary.getSex();
                    if (mMakeLoveRecord == null) {
                        // With no stored record, a new one is built from the current user's
                        // patient id, the current time from formatFullDate twice, today's date
                        // twice, the chosen state and 0.
                        mMakeLoveRecord = new MakeLoveRecord(AppContext.getInstance().getUser_2().getPatientid() + "", DateUtil.formatFullDate(new Date()),
                                DateUtil.formatFullDate(new Date()), DateUtil.formatDate(new Date()), DateUtil.formatDate(new Date()), state, 0);
                    } else {
                        // An existing record keeps its uuid, so updateSexData sends a PUT to that
                        // record. Only the update time and the state change.
                        mMakeLoveRecord.setUpdatetime(DateUtil.formatFullDate(new Date()));
                        mMakeLoveRecord.setIscontracept(state);
                    }
                } else {
                    // With no summary at all, the record is built the same way as when the summary
                    // holds no sex record.
                    mMakeLoveRecord = new MakeLoveRecord(AppContext.getInstance().getUser_2().getPatientid() + "", DateUtil.formatFullDate(new Date()),
                            DateUtil.formatFullDate(new Date()), DateUtil.formatDate(new Date()), DateUtil.formatDate(new Date()), state, 0);
                }
                // The record is sent as Gson JSON. The same object is also passed in so the
                // success callback can store the uuid returned by the server and put the record
                // into the summary.
                updateSexData(new Gson().toJson(mMakeLoveRecord), mMakeLoveRecord.getUuid(), v, mSummary, mMakeLoveRecord);
                break;
            }
            case R.id.ovulatory_btn: {// 排绒(排卵记录)
                TCAgent.onEvent(context, "Daily Record", "Daily Record_ovulate");
                List<TestPaperRecord> ovulatory = new ArrayList<TestPaperRecord>();
                if (mSummary != null) {
                    // getOvulatory may return null; the check below treats null the same as an
                    // empty list.
                    ovulatory = mSummary.getOvulatory();
                }
                // 判断是不是有这一个，有的话就是列表，没有的话就是填写添加
                Intent activity;
                // With no results, the add screen opens without a value. Otherwise the list screen
                // opens and receives the whole list.
                if (ovulatory == null || ovulatory.size() == 0) {
                    activity = new Intent(context, TestPaperAddActivity.class);
                } else {
                    activity = new Intent(context, DailyRecordTestPaperActivity.class);
                    activity.putExtra("value", (Serializable) ovulatory);
                }
                activity.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                activity.putExtra("mode", 2);
                activity.putExtra("code", DailyRecordActivity.OVULATORY);
                context.startActivity(activity);
                break;
            }
            case R.id.b_ultrasonic_btn: {// B超
                TCAgent.onEvent(context, "Daily Record", "Daily Record_type-B ultrasonic");
                Intent activity = new Intent(context, DailyRecordUltrasonicActivity.class);
                activity.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                // Only this screen leaves out the "value" extra when the summary exists but has no
                // record.
                if (mSummary != null && mSummary.getBultrasonicinspection() != null) {
                    activity.putExtra("value", mSummary.getBultrasonicinspection());
                }
                activity.putExtra("mode", 3);
                activity.putExtra("code", DailyRecordActivity.ULTRASONIC);
                context.startActivity(activity);
                break;
            }
            case R.id.leukorrhea_btn: {// 白带记录

                TCAgent.onEvent(context, "Daily Record", "Daily Record_whites");
                Intent activity = new Intent(context, DailyRecordWhiteActivity.class);
                activity.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                if (mSummary != null) {
                    activity.putExtra("value", mSummary.getLeukorrhea());
                }
                activity.putExtra("mode", 4);
                activity.putExtra("code", DailyRecordActivity.WHITE);
                context.startActivity(activity);
                break;
            }
            case R.id.physical_condition_btn: {// 日常调理记录

                TCAgent.onEvent(context, "Daily Record", "Daily Record_physical condition");
                Intent activity = new Intent(context, DailyRecordRecordActivity.class);
                activity.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                if (mSummary != null) {
                    activity.putExtra("value", mSummary.getDaily());
                }
                activity.putExtra("mode", 5);
                activity.putExtra("code", DailyRecordActivity.DAILY);
                context.startActivity(activity);
                break;
            }
            case R.id.doctor_advice_btn: {// 医生给的用药指导

                TCAgent.onEvent(context, "Daily Record", "Daily Record_prescription drug");
                Intent activity = new Intent(context, DailyRecordDoctorAdviceActivity.class);
                activity.putExtra("selectedDate", DateUtil.formatDate(new Date()));
                activity.putExtra("mode", 6);
                activity.putExtra("code", DailyRecordActivity.DOCTOR_ADVICE);
                if (mSummary != null) {
                    activity.putExtra("value", mSummary.getDoctoradvice());
                }
                context.startActivity(activity);
                break;
            }
            case R.id.treatment_btn: {//准妈妈医疗利用
                TCAgent.onEvent(context, "Daily Record", "Daily Record_diagnosis and treat");
                // The treatment screen is opened with no extras and does not depend on the
                // summary.
                Intent activity = new Intent(context, EventsDirActivity.class);
                context.startActivity(activity);
                break;
            }
        }
    }

    //更新同房日记
    public void updateSexData(String strData, final String uuid, final View v, final Summary mSummary, final MakeLoveRecord mMakeLoveRecord) {
        // Without a network connection the user gets a toast and nothing changes: no dialog, no
        // request and no button flip.
        if (!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
            return;
        }
        //发出网络请求
        final Dialog loading = AlertDialogUtil.getInstance((Activity) context).loadingDialog();
        loading.show();
        String url = "";
        // A record with a uuid is addressed directly. For example, uuid "abc" gives
        // DAILY_RECORD_DATA + "/sex/uuid=abc"; a null uuid targets the collection path.
        if (uuid != null) {
            url = WebParams.DAILY_RECORD_DATA + "/sex" + "/uuid=" + uuid;
        } else {
            url = WebParams.DAILY_RECORD_DATA + "/sex";
        }
        // This reads the same button state that onClick used to choose the value sent, because the
        // button is only flipped after the request succeeds.
        final boolean isSelect = v.isSelected();
        try {
            // The request body is the Gson output re-parsed into a JSONObject, because
            // JsonObjectRequest takes a JSONObject body.
            JSONObject obj = new JSONObject(strData);
            // 没有uuid时新建记录，有uuid时更新已有记录
            JsonRequest<JSONObject> getRequest = new JsonObjectRequest(uuid == null ? Request.Method.POST : Request.Method.PUT, url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loading.dismiss();
                            if (response != null) {
                                try {
                                    // Only a status of 0 counts as success. Any other status
                                    // dismisses the dialog and leaves the button and summary as
                                    // they were.
                                    if (response.getInt("status") == 0) {
                                        if (uuid == null) {
                                            // After a POST the server's content.uuid is stored on
                                            // the record, so the next toggle of the same record
                                            // uses PUT on its own URL.
                                            JSONObject jsonObject = response.getJSONObject("content");
                                            mMakeLoveRecord.setUuid(jsonObject.getString("uuid"));
                                        }
                                        // The parameter and the field are updated separately. When
                                        // the call comes from onClick they are the same object.
                                        if (mSummary != null) {
                                            mSummary.setSex(mMakeLoveRecord);
                                        }
                                        if (UtilsHolder.this.mSummary != null) {
                                            UtilsHolder.this.mSummary.setSex(mMakeLoveRecord);
                                        }
                                        // The button shows the new state only after the server
                                        // confirms it. The toast wording follows the new state:
                                        // recorded when it becomes selected, cancelled when it is
                                        // cleared.
                                        v.setSelected(!isSelect);
                                        if (!isSelect) {
                                            ToastHelper.show(UtilsHolder.this.context, "记录同房");
                                        } else {
                                            ToastHelper.show(UtilsHolder.this.context, "取消同房");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error only the dialog is closed; the button and the
                    // record keep their previous state.
                    loading.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Both headers declare JSON, which matches the JSONObject body and the JSON
                    // response this request parses.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // The request is queued through the application-wide AppContext together with its URL.
            // Nothing is sent until it is added here.
            AppContext.getInstance().addRequest(getRequest, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
