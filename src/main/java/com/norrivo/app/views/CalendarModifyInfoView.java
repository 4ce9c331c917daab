/*
 * A LinearLayout panel that shows four cycle values and lets the user change each one through a
 * dialog that posts the new value to the server. The values are the last start date, the ovulation
 * date, the duration in days and the cycle length. While being built it inflates its layout, wires
 * the four edit buttons and sends three GET requests. One request fills the labels and caches
 * physicalInfo; the other two fetch the earliest dates the two date pickers accept. Each edit runs
 * onClick, then a dialog, then a confirm that posts the value. Only a response with status 0
 * updates the label, the cached User where relevant, and any registered listeners.
 */
package com.norrivo.app.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.daily_record.CalendarActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;
import com.norrivo.entity.social.PhysicalInfo;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.jalbenia.commons.util.VersionUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

public class CalendarModifyInfoView extends LinearLayout implements View.OnClickListener {
    /**
     * Only this (Context, AttributeSet) constructor exists, so the view is built from XML. init()
     * must run after inflate so that findViewById finds the children. initData() starts the
     * requests at once, so minPLDate and mensesComeDate stay null until their responses arrive.
     */
    public CalendarModifyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_calendar_modify_content, this);
        init();
        initData();
    }

    /**
     * These labels are filled by setData at load and by each update's success callback. The two
     * date labels hold only the MM-dd part of a yyyy-MM-dd date.
     */
    TextView mensesDateValue;
    TextView plDateValue;
    TextView mensesDaysValue;
    TextView mensesPeriodValue;

    private void init() {
        mensesDateValue = (TextView) findViewById(R.id.menses_date_value);
        plDateValue = (TextView) findViewById(R.id.pl_date_value);
        mensesDaysValue = (TextView) findViewById(R.id.menses_day_value);
        mensesPeriodValue = (TextView) findViewById(R.id.menses_period_value);
        findViewById(R.id.menses_date_edit).setOnClickListener(this);
        findViewById(R.id.pl_date_edit).setOnClickListener(this);
        findViewById(R.id.menses_day_edit).setOnClickListener(this);
        findViewById(R.id.menses_period_edit).setOnClickListener(this);
    }


    /**
     * This is the last period record received from the server, and it is null until
     * initPhysicalData succeeds. While it is null, both date pickers open on today's date instead
     * of the stored dates.
     */
    private PhysicalInfo physicalInfo;

    /**
     * Dates are cut with substring(5, 10), so 2020-03-07 is shown as 03-07. The two day counts
     * come from the app's cached User rather than from data, so they are written even when both
     * dates are empty. A null data leaves every label unchanged.
     */
    public void setData(PhysicalInfo data) {
        if (data != null) {
            if(!TextUtils.isEmpty(data.getYjstarttime())) {
                mensesDateValue.setText(data.getYjstarttime().substring(5, 10));
            }
            if(!TextUtils.isEmpty(data.getOvulatorydate())) plDateValue.setText(data.getOvulatorydate().substring(5, 10));
            mensesDaysValue.setText(AppContext.getInstance().getUser_2().getMensesduration()+"");
            mensesPeriodValue.setText(AppContext.getInstance().getUser_2().getMinmenseduration()+"");
        }
    }


    @Override
    public void onClick(View v) {
        // Each branch logs an analytics event with TCAgent before opening the matching dialog.
        // Clicks on any other view id do nothing.
        switch (v.getId()) {
            case R.id.menses_date_edit:
                TCAgent.onEvent(getContext(),"calendar","calendar_menstruation");
                showMensesDateDialog();
                break;
            case R.id.pl_date_edit:
                TCAgent.onEvent(getContext(),"calendar","calendar_day of ovulation");
                showPLDateEditDialog();
                break;
            case R.id.menses_day_edit:
                TCAgent.onEvent(getContext(),"calendar","calendar_continuous days");
                showMensesDaysDialog();
                break;
            case R.id.menses_period_edit:
                TCAgent.onEvent(getContext(),"calendar","calendar_menstrualCycle");
                showMensesPeriodDialog();
                break;
        }
    }

    /**
     * This string is also passed as the tag argument of AppContext.addRequest.
     */
    public final static String GET_LAST_PHYSICAL_PERIOD = "get_last_physical_period";

    /**
     * The three requests share no state, so their responses may arrive in any order.
     */
    private void initData() {
        initPhysicalData();//获取calendar上面数据
        initPLRangeData(); //初始化排卵期修改的最小日期
        initMensesRangeData(); //初始化yj修改的最小日期
    }


    /**
     * Requests the last period record by user id. On status 0 it caches the content in
     * physicalInfo and shows it through setData. A null response, any other status or a network
     * error leaves the labels as they were inflated and physicalInfo null.
     */
    private void initPhysicalData() {
        Type type = new TypeToken<ResponseEntity<PhysicalInfo>>() {
        }.getType();
        GsonRequest<ResponseEntity<PhysicalInfo>> request = new GsonRequest<ResponseEntity<PhysicalInfo>>
                (Request.Method.GET, WebParams.GET_LAST_PHYSICAL_PERIOD + "?userid=" + AppContext.getInstance().getUser_2().getPatientid(),
                        type, null, null, new Response.Listener<ResponseEntity<PhysicalInfo>>() {
                    @Override
                    public void onResponse(ResponseEntity<PhysicalInfo> response) {
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                physicalInfo = response.getContent();
                                setData(physicalInfo);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, GET_LAST_PHYSICAL_PERIOD);
    }

    /**
     * This is the earliest date the ovulation picker accepts, kept as the raw string the server
     * returned and read later with DateUtil.parseDate. It stays null until initPLRangeData
     * succeeds.
     */
    private String minPLDate;

    public static final String GET_OVULATORY_DATE_INTERVAL = "get_ovulatory_date_interval";

    /**
     * On status 0 it stores the server's content string unchanged in minPLDate. On any failure
     * minPLDate stays null, which removes both the too-early check and the picker minimum in
     * showPLDateEditDialog.
     */
    private void initPLRangeData() {
        Type type = new TypeToken<ResponseEntity<String>>() {
        }.getType();
        GsonRequest<ResponseEntity<String>> request = new GsonRequest<ResponseEntity<String>>
                (Request.Method.GET, WebParams.GET_OVULATORY_DATE_INTERVAL + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid(),
                        type, null, null, new Response.Listener<ResponseEntity<String>>() {
                    @Override
                    public void onResponse(ResponseEntity<String> response) {
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                minPLDate = response.getContent();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, GET_OVULATORY_DATE_INTERVAL);
    }


    /**
     * These are fields rather than locals because the confirm listener reads the picker and
     * dismisses the dialog through them. Each call to showPLDateEditDialog replaces both.
     */
    private DatePicker datePicker;
    private Dialog dateDialog;


    private void showPLDateEditDialog() {

        // The dialog is refused, with a toast, while today is still before minPLDate. For example,
        // if minPLDate parses to a date next week, date.before(parseDate) is true and the method
        // returns before inflating anything.
        Date date = new Date();
        Date parseDate = TextUtils.isEmpty(minPLDate) ? null : DateUtil.parseDate(minPLDate);
        // With no minPLDate yet, or one that does not parse, this gate is skipped.
        if (parseDate != null && date.before(parseDate)) {
            ToastHelper.show(getContext(), "还没有到排卵期哦");
            return;
        }
        View root = View.inflate(getContext(), R.layout.dialog_date, null);
        dateDialog = new Dialog(getContext());
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateDialog.setContentView(root);
        datePicker = (DatePicker) root.findViewById(R.id.pop_date_picker);
        // The picker opens on the stored ovulation date, split out of yyyy-MM-dd by fixed
        // positions. DatePicker months are zero-based, so 2020-03-07 gives year 2020, month 2 and
        // day 7.
        if (physicalInfo != null && !TextUtils.isEmpty(physicalInfo.getOvulatorydate())) {
            datePicker.init(Integer.parseInt(physicalInfo.getOvulatorydate().substring(0, 4)),//year
                    Integer.parseInt(physicalInfo.getOvulatorydate().substring(5, 7)) - 1,//month
                    Integer.parseInt(physicalInfo.getOvulatorydate().substring(8, 10)),//day of month
                    null);
        }
        // The calendar view is hidden and the date range applied only when VersionUtil.gtHC() is
        // true. Otherwise this method sets no minimum or maximum on the picker.
        if (VersionUtil.gtHC()) {
            datePicker.setCalendarViewShown(false);

            if (!TextUtils.isEmpty(minPLDate)) {
                datePicker.setMinDate(DateUtil.parseDate(minPLDate).getTime());
            }
            // The maximum is the current time, so no date after today can be picked.
            datePicker.setMaxDate(System.currentTimeMillis());
        }
        final View confirm = root.findViewById(R.id.pop_date_confirm);
        View cancel = root.findViewById(R.id.pop_date_cancel);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a zero-padded yyyy-MM-dd string. Picking 7 March 2020 gives month 2 + 1 =
                // 3 and day 7, so the result is 2020-03-07, the same shape that setData and the
                // success callbacks cut down to MM-dd.
                StringBuilder builder = new StringBuilder();
                builder.append(datePicker.getYear()).append("-");
                int month = datePicker.getMonth() + 1;
                if (month < 10) {
                    builder.append(0);
                }
                builder.append(month).append("-");
                int day = datePicker.getDayOfMonth();
                if (day < 10) {
                    builder.append(0);
                }
                builder.append(day);
                // The dialog closes before the request is sent. If the update fails, nothing is
                // shown and the label keeps its old value.
                dateDialog.dismiss();
                updatePLDate(builder.toString());
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }

    public static final String UPDATE_LAST_PHYSICAL_BY_OVULATORY_DATE = "update_last_physical_by_ovulatory_date";


    /**
     * Posts patientid and inputdate. On status 0 it shows the MM-dd tail of date and asks the
     * listener to redraw the calendar. physicalInfo is not changed here, so reopening the picker
     * still starts from the ovulation date that was loaded first.
     */
    private void updatePLDate(final String date) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        params.put("inputdate", date);

        Type type = new TypeToken<ResponseEntity<Object>>() {
        }.getType();
        GsonRequest<ResponseEntity<Object>> request = new GsonRequest<ResponseEntity<Object>>
                (Request.Method.POST, WebParams.UPDATE_LAST_PHYSICAL_BY_OVULATORY_DATE,
                        type, null, params, new Response.Listener<ResponseEntity<Object>>() {
                    @Override
                    public void onResponse(ResponseEntity<Object> response) {
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                plDateValue.setText(date.substring(5, date.length()));
                                if (listener != null) listener.updateCalendar();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, UPDATE_LAST_PHYSICAL_BY_OVULATORY_DATE);
    }


    /**
     * This is the earliest date the start-date picker accepts. It stays null until
     * initMensesRangeData succeeds, and while it is null that picker has no minimum.
     */
    private String mensesComeDate;
    public final static String GET_LAST_OVULATORY_DATE = "get_last_ovulatory_date";

    //获取月经开始日期可选的最小日期
    private void initMensesRangeData() {
        // On status 0 it stores the content string in mensesComeDate. showMensesDateDialog never
        // refuses to open because of this value; it only uses it as the picker minimum.
        Type type = new TypeToken<ResponseEntity<String>>() {
        }.getType();
        GsonRequest<ResponseEntity<String>> request = new GsonRequest<ResponseEntity<String>>
                (Request.Method.GET, WebParams.GET_LAST_OVULATORY_DATE + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid(),
                        type, null, null, new Response.Listener<ResponseEntity<String>>() {
                    @Override
                    public void onResponse(ResponseEntity<String> response) {
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                mensesComeDate = response.getContent();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, GET_LAST_OVULATORY_DATE);
    }


    /**
     * Uses the same layout as the ovulation dialog, but the dialog and picker are locals captured
     * as final, so each opening has its own pair. The picker starts on the stored start date. When
     * VersionUtil.gtHC() is true, it is bounded by mensesComeDate and the current time.
     */
    private void showMensesDateDialog() {
        View root = View.inflate(getContext(), R.layout.dialog_date, null);
        final Dialog mensesDateDialog = new Dialog(getContext());
        mensesDateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mensesDateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mensesDateDialog.setContentView(root);
        final DatePicker mensesDatePicker = (DatePicker) root.findViewById(R.id.pop_date_picker);
        if (physicalInfo != null && !TextUtils.isEmpty(physicalInfo.getYjstarttime())) {
            mensesDatePicker.init(Integer.parseInt(physicalInfo.getYjstarttime().substring(0, 4)),//year
                    Integer.parseInt(physicalInfo.getYjstarttime().substring(5, 7)) - 1,//month
                    Integer.parseInt(physicalInfo.getYjstarttime().substring(8, 10)),//day of month
                    null);
        }
        if (VersionUtil.gtHC()) {
            mensesDatePicker.setCalendarViewShown(false);

            if (!TextUtils.isEmpty(mensesComeDate)) {
                mensesDatePicker.setMinDate(DateUtil.parseDate(mensesComeDate).getTime());
            }
            mensesDatePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        final View confirm = root.findViewById(R.id.pop_date_confirm);
        View cancel = root.findViewById(R.id.pop_date_cancel);

        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same zero-padded yyyy-MM-dd build as the ovulation confirm, so day 5 is
                // written as 05.
                StringBuilder builder = new StringBuilder();
                builder.append(mensesDatePicker.getYear()).append("-");
                int month = mensesDatePicker.getMonth() + 1;
                if (month < 10) {
                    builder.append(0);
                }
                builder.append(month).append("-");
                int day = mensesDatePicker.getDayOfMonth();
                if (day < 10) {
                    builder.append(0);
                }
                builder.append(day);
                mensesDateDialog.dismiss();
                updateMensesDateDialog(builder.toString());
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mensesDateDialog.dismiss();
            }
        });
        mensesDateDialog.show();
    }

    public static final String UPDATE_YJ_START_DATE = "update_yj_start_date";


    /**
     * Posts the new start date. On status 0 it updates the label, then notifies the calendar
     * listener and after it the history listener. Each listener is skipped if it was never
     * registered.
     */
    private void updateMensesDateDialog(final String date) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        params.put("inputdate", date);

        Type type = new TypeToken<ResponseEntity<Object>>() {
        }.getType();
        GsonRequest<ResponseEntity<Object>> request = new GsonRequest<ResponseEntity<Object>>
                (Request.Method.POST, WebParams.UPDATE_YJ_START_DATE,
                        type, null, params, new Response.Listener<ResponseEntity<Object>>() {
                    @Override
                    public void onResponse(ResponseEntity<Object> response) {
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                mensesDateValue.setText(date.substring(5, date.length()));
                                if (listener != null) listener.updateCalendar();
                                if (updateMensesHistoryListener != null)
                                    updateMensesHistoryListener.updateMensesHistory();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, UPDATE_YJ_START_DATE);
    }


    /**
     * This dialog shares dialog_menses_days with the cycle-length dialog; only the title differs.
     * The picker's range is set to 1 to 15 before setValue, so the cached duration is applied
     * against those bounds rather than the picker's defaults.
     */
    private void showMensesDaysDialog() {
        View root = View.inflate(getContext(), R.layout.dialog_menses_days, null);
        final Dialog mensesDialog = new Dialog(getContext());
        mensesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mensesDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mensesDialog.setContentView(root);
        final NumberPicker mensesPicker = (NumberPicker) root.findViewById(R.id.init_menses_picker);
        TextView dialogTitle = (TextView) root.findViewById(R.id.dialog_title);
        dialogTitle.setText("月经持续天数");
        View confirm = root.findViewById(R.id.init_menses_period_confirm);
        View cancel = root.findViewById(R.id.init_menses_period_cancel);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mensesDialog.dismiss();
                updateMensesDays(mensesPicker.getValue());
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mensesDialog.dismiss();
            }
        });
        mensesPicker.setMaxValue(15);
        mensesPicker.setMinValue(1);
        mensesPicker.setValue(AppContext.getInstance().getUser_2().getMensesduration());
        mensesDialog.show();
    }

    public static final String UPDATE_MENSES_DURATION = "update_menses_duration";

    /**
     * Posts mensesduration. On status 0 it updates the label, writes the value into the cached
     * User and stores that User back with setUser, then notifies the calendar listener. Storing it
     * back means later reads of getUser_2, such as the next time this dialog opens, see the new
     * value.
     */
    private void updateMensesDays(final int value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        params.put("mensesduration", value + "");
        Type type = new TypeToken<ResponseEntity<Object>>() {
        }.getType();
        GsonRequest<ResponseEntity<Object>> request = new GsonRequest<ResponseEntity<Object>>
                (Request.Method.POST, WebParams.UPDATE_MENSES_DURATION,
                        type, null, params, new Response.Listener<ResponseEntity<Object>>() {
                    @Override
                    public void onResponse(ResponseEntity<Object> response) {
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                mensesDaysValue.setText(value + "");
                                User user = AppContext.getInstance().getUser_2();
                                user.setMensesduration(value);
                                AppContext.getInstance().setUser(user);
                                if (listener != null) listener.updateCalendar();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, UPDATE_MENSES_DURATION);
    }

    /**
     * This is the cycle-length counterpart of showMensesDaysDialog. Its range is 14 to 90, and its
     * starting value comes from getMinmenseduration.
     */
    private void showMensesPeriodDialog() {
        View root = View.inflate(getContext(), R.layout.dialog_menses_days, null);
        final Dialog mensesPeriodDialog = new Dialog(getContext());
        mensesPeriodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mensesPeriodDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mensesPeriodDialog.setContentView(root);
        final NumberPicker mensesPeriodPicker = (NumberPicker) root.findViewById(R.id.init_menses_picker);
        TextView dialogTitle = (TextView) root.findViewById(R.id.dialog_title);
        dialogTitle.setText("月经周期");
        View confirm = root.findViewById(R.id.init_menses_period_confirm);
        View cancel = root.findViewById(R.id.init_menses_period_cancel);

        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mensesPeriodDialog.dismiss();
                updateMensesPeriod(mensesPeriodPicker.getValue());
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mensesPeriodDialog.dismiss();
            }
        });
        mensesPeriodPicker.setMaxValue(90);
        mensesPeriodPicker.setMinValue(14);
        mensesPeriodPicker.setValue(AppContext.getInstance().getUser_2().getMinmenseduration());
        mensesPeriodDialog.show();
    }

    public static final String UPDATE_MENSES_LENGTH = "update_menses_length";

    /**
     * The value is sent to the server as menseslength but stored locally with setMinmenseduration.
     * On status 0 it updates the label, the cached User and the calendar listener, in the same way
     * updateMensesDays does.
     */
    private void updateMensesPeriod(final int value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        params.put("menseslength", value + "");
        Type type = new TypeToken<ResponseEntity<Object>>() {
        }.getType();
        GsonRequest<ResponseEntity<Object>> request = new GsonRequest<ResponseEntity<Object>>
                (Request.Method.POST, WebParams.UPDATE_MENSES_LENGTH,
                        type, null, params, new Response.Listener<ResponseEntity<Object>>() {
                    @Override
                    public void onResponse(ResponseEntity<Object> response) {
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                mensesPeriodValue.setText(value + "");
                                User user = AppContext.getInstance().getUser_2();
                                user.setMinmenseduration(value);
                                AppContext.getInstance().setUser(user);
                                if (listener != null) listener.updateCalendar();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppContext.getInstance().addRequest(request, UPDATE_MENSES_LENGTH);
    }

    /**
     * Called after any successful update so that the owner can redraw the calendar.
     */
    public interface UpdateDataListener {
        void updateCalendar();
    }

    private UpdateDataListener listener;

    /**
     * Accepts only a CalendarView, which is stored as the UpdateDataListener. Only one listener is
     * kept, and a later call replaces the earlier one.
     */
    public void setListener(CalendarView l) {
        this.listener = l;
    }

    private UpdateMensesHistoryListener updateMensesHistoryListener;

    /**
     * Takes a CalendarActivity as the history listener, which is notified only after a start-date
     * update succeeds. A later call replaces the earlier listener.
     */
    public void setUpdateMensesHistoryListener(CalendarActivity listener) {
        this.updateMensesHistoryListener = listener;
    }

    public interface UpdateMensesHistoryListener {
        void updateMensesHistory();
    }


}
