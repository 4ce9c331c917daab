/*
 * Edits the user's cycle settings: whether cycles are regular, the last menses date, and the
 * menses and cycle lengths, all written into the User taken from AppContext. On creation it
 * requests the patient's last ovulatory date, which, once it arrives, becomes the earliest date
 * the date picker allows; onStop cancels that request by tag. Each dialog confirmation updates
 * user and sets the AppContext updated flag. The save item publishes user, sets shared preference
 * flags and uploads user as JSON, and the screen finishes only when execute sees status 0.
 */
package com.norrivo.app.activity.person_info;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.asynctask.UploadJsonStringTask;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.SharedPreferenceHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseState;
import com.garvinia.widget.SwitchButton;
import com.jalbenia.commons.util.VersionUtil;

import net.simonvt.numberpicker.NumberPicker;

public class PhysicalPeriodSettingActivity extends GeneralActivity implements View.OnClickListener, UploadJsonStringTask.PostListener {

    /**
     * Volley tag used both to add and to cancel the ovulatory date request.
     */
    private static final String GET_LAST_OVULATORY_DATE = "get_last_ovulatory_date";

    private SwitchButton ivPeriodRegular;
    private LinearLayout llSetPeriod;
    private TextView valueView;
    private DatePicker datePicker;
    private Dialog dateDialog;
    private Dialog mensesDialog;
    /**
     * Lower bound for the date picker, in a form DateUtil.parseDate accepts; it stays null until a
     * response with status 0 arrives.
     */
    private String minDate;
    private NumberPicker mensesPicker;
    private NumberPicker periodPicker;
    private String lastMenses;
    private int mensesValue;
    private int periodValue;
    private AdLoadingDialog progressDialog;
    private TextView initialInfoLastMensesTime;
    private boolean isRegular;
    private User user;
    private String[] menses;
    private String[] periods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_period_setting);
        setBack();
        setTitle(getString(R.string.tv_physical_info));
        initView();
        initData();
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the ovulatory date request, so a late response cannot set minDate after the
        // screen stops.
        AppContext.getInstance().cancelRequest(GET_LAST_OVULATORY_DATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.initial_info_last_menses:
                initDateDialog();
                break;
            case R.id.ll_menses_period:
                initMensesPeriodDialog();
                break;
            case R.id.pop_date_cancel:
                dateDialog.dismiss();
                break;
            case R.id.pop_date_confirm:
                dateDialog.dismiss();
                StringBuilder builder = new StringBuilder();

                // Builds a yyyy-MM-dd string. DatePicker months are zero-based, so month index 2
                // becomes 03, and day 7 is padded to 07.
                builder.append(datePicker.getYear() + "-");

                int month = datePicker.getMonth() + 1;
                if (month < 10) {
                    builder.append(0);
                }
                builder.append(month + "-");


                int day = datePicker.getDayOfMonth();
                if (day < 10) {
                    builder.append(0);
                }
                builder.append(day);
                lastMenses = builder.toString();
                initialInfoLastMensesTime.setText(builder.toString());

                // Unlike the length pickers, the date is published to AppContext right away,
                // before any save.
                user.setLastmensesdate(lastMenses);
                AppContext.getInstance().setUser(user);
                Log.d("AidingDebug", AppContext.getInstance().getUser_2().getLastmensesdate());
                AppContext.getInstance().setIsUserInfoUpdated(true);
                break;
            case R.id.init_menses_period_confirm:
                mensesDialog.dismiss();
                valueView.setText("经期"+mensesPicker.getValue()+"天  周期"+periodPicker.getValue()+"天");
                AppContext.getInstance().setIsUserInfoUpdated(true);
                // Only user changes here; AppContext receives it when save is pressed.
                user.setMensesduration(mensesPicker.getValue());
                user.setMinmenseduration(periodPicker.getValue());
                break;
            case R.id.init_menses_period_cancel:
                mensesDialog.dismiss();
                break;
            case R.id.menu_text:
                // Publishes user and sets the update-index flag and share module 2 in shared
                // preferences before the upload starts.
                AppContext.getInstance().setUser(user);
                SharedPreferenceHelper sp = SharedPreferenceHelper.getInstance();
                sp.setUpdateIndex(true);
                sp.setShareModule(2);
                // A new loading dialog is made for each save; execute dismisses it.
                progressDialog = new AdLoadingDialog(this);
                progressDialog.setMessage("保存中");
                progressDialog.show();
                new UploadJsonStringTask(WebParams.UPDATE_USER, new Gson().toJson(user), this).execute();
                break;
            default:
                break;
        }
    }


    private void initView() {
        addItem("保存");
        findViewById(R.id.menu_text).setOnClickListener(this);
        ivPeriodRegular = (SwitchButton) findViewById(R.id.period_regular);
        llSetPeriod = (LinearLayout) findViewById(R.id.ll_menses_period);
        valueView = (TextView) findViewById(R.id.initial_menses);
        llSetPeriod.setOnClickListener(this);
        ivPeriodRegular.setOnChangeListener(new SwitchButton.OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // A regular cycle hides the length row and stores 1; an irregular one shows the
                // row and stores 0.
                llSetPeriod.setVisibility(state ? View.GONE : View.VISIBLE);
                user.setIsmensesregular(state ? 1 : 0);
                AppContext.getInstance().setIsUserInfoUpdated(true);

            }
        });

        findViewById(R.id.initial_info_last_menses).setOnClickListener(this);
        initialInfoLastMensesTime = (TextView) findViewById(R.id.initial_last_menses_time);
        // The stored date must be at least ten characters long, the length the date confirm
        // writes; its first ten are shown, and a shorter or null value throws.
        initialInfoLastMensesTime.setText(AppContext.getInstance().getUser_2().getLastmensesdate().substring(0, 10));
        // Started once the views exist; its result only matters when the date dialog is opened
        // later.
        getLastMensesDate();
    }

    private void initData() {
        // Labels for 1 to 15 menses days and for 14 to 90 cycle days. The offset i - 14 maps 14 to
        // index 0 and 90 to index 76, which gives 77 entries.
        menses = new String[15];
        periods = new String[77];
        for (int i = 1; i <= 15; i++) {
            menses[i - 1] = "经期" + i + "天";
        }
        for (int i = 14; i <= 90; i++) {
            periods[i - 14] = "周期" + i + "天";
        }

        // user is assigned before the switch is set, because the listener registered in initView
        // writes into user.
        user = AppContext.getInstance().getUser_2();
        ivPeriodRegular.setIsSwithOn(AppContext.getInstance().getUser_2().getIsmensesregular() != 0);
        valueView.setText("经期" + AppContext.getInstance().getUser_2().getMensesduration() + "天, " +
                "周期" + AppContext.getInstance().getUser_2().getMinmenseduration() + "天");

    }

    /**
     * Builds a new dialog on each open. Its pickers are bounded 1 to 15 and 14 to 90 and start at
     * 5 and 28 rather than at the stored values.
     */
    private void initMensesPeriodDialog() {
        View view = View.inflate(this, R.layout.dialog_menses, null);
        mensesDialog = new Dialog(this);
        mensesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mensesDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mensesDialog.setContentView(view);

        View confirm = view.findViewById(R.id.init_menses_period_confirm);
        View cancel = view.findViewById(R.id.init_menses_period_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);


        mensesPicker = (NumberPicker) view.findViewById(R.id.init_menses_picker);
        periodPicker = (NumberPicker) view.findViewById(R.id.init_period_picker);
        mensesPicker.setMaxValue(15);
        mensesPicker.setMinValue(1);
        periodPicker.setMaxValue(90);
        periodPicker.setMinValue(14);
        mensesPicker.setValue(5);
        periodPicker.setValue(28);
        mensesDialog.show();
    }

    private void initDateDialog() {
        View view = View.inflate(this, R.layout.dialog_date, null);
        dateDialog = new Dialog(this);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dateDialog.setContentView(view);

        datePicker = (DatePicker) view.findViewById(R.id.pop_date_picker);
        // The calendar view and date bounds are applied only when VersionUtil.gtHC is true. The
        // picker then allows dates up to now and, once minDate has arrived, none before it.
        if (VersionUtil.gtHC()) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMaxDate(System.currentTimeMillis());
            if (minDate != null) {
                datePicker.setMinDate(DateUtil.parseDate(minDate).getTime());
            }
        }
        View confirm = view.findViewById(R.id.pop_date_confirm);
        View cancel = view.findViewById(R.id.pop_date_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        dateDialog.show();
    }

    private void getLastMensesDate() {
        // Sends a GET with the patient id as the query. A response with status 0 stores its
        // content in minDate; errors are ignored, which leaves the picker with no lower bound.
        GsonRequest<ResponseEntity<String>> request = new GsonRequest<>(Request.Method.GET,
                WebParams.GET_LAST_OVULATORY_DATE + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid(),
                new TypeToken<ResponseEntity<String>>() {
                }.getType(), null, null, new Response.Listener<ResponseEntity<String>>() {
            @Override
            public void onResponse(ResponseEntity<String> responseEntity) {
                if (responseEntity != null && responseEntity.getStatus() == 0) {
                    minDate = responseEntity.getContent();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        AppContext.getInstance().addRequest(request, GET_LAST_OVULATORY_DATE);
    }

    @Override
    public void execute(ResponseState state) {
        // Dismisses the save dialog. The screen closes only for a non-null state with status 0;
        // otherwise it stays open so the user can save again.
        progressDialog.dismiss();
        if (state == null || state.getStatus() != 0) {
            return;
        } else {
            finish();
        }
    }
}
