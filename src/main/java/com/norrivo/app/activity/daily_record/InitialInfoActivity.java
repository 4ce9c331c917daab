/*
 * Collects a starting profile through picker dialogs and uploads it: a preparation time in years
 * and months, an age, a last period date, whether cycles are regular, and period and cycle
 * lengths. Each row click rebuilds its dialog. That dialog's confirm button writes the picked
 * values into fields and a label, and its cancel button only dismisses it. The Save item runs
 * saveInfo, which turns the fields into strings, writes them onto the app-wide user object and, if
 * everything was set, starts an upload task. The task reports back through execute, which closes
 * the progress dialog and finishes the screen on success.
 */
package com.norrivo.app.activity.daily_record;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseState;
import com.garvinia.widget.SwitchButton;
import com.jalbenia.commons.util.VersionUtil;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class InitialInfoActivity extends GeneralActivity implements View.OnClickListener, UploadJsonStringTask.PostListener {

    private TextView initialInfoTryTime;
    private TextView initialInfoAge;
    private TextView initialInfoLastMensesTime;
    private LinearLayout llMensesPeriod;
    private TextView initialMenses;

    private Dialog mensesDialog;
    private NumberPicker mensesPicker, periodPicker;
    /**
     * The defaults 5 and 28 match the menses dialog's initial picker values, so these are sent
     * even if that dialog is never confirmed.
     */
    private int mensesDuration = 5;
    private int periodDuration = 28;
    private Dialog prepareTimeDialog;
    private NumberPicker yearPicker, monthPicker;
    private Dialog ageDialog;
    private NumberPicker agePicker;
    private Dialog dateDialog;
    private DatePicker datePicker;

    private String lastMenses;
    /**
     * 1 when the regularity switch is on and 0 otherwise; it is sent to the server as an int.
     */
    private int isRegular = 0;
    /**
     * Stays 0 until the age dialog is confirmed. The picker's range is 10 to 50, so 0 means no age
     * was chosen, and saveInfo refuses to save.
     */
    private int age;
    private int pregnancyMonth;
    private int pregnancyYear;
    /**
     * Set only by confirming the preparation dialog. pregnancyYear and pregnancyMonth may both
     * legitimately be 0, so saveInfo relies on this flag, not their values, to know they were
     * chosen.
     */
    private boolean prepareTimeSet;
    private DatabaseHelper databaseHelper;

    private AdLoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initial_info);

        setBack();
        setTitle(getString(R.string.initial_title));

        databaseHelper = DatabaseHelper.getInstance(this);

        initView();
    }

    /**
     * Builds the ready date by stepping today back pregnancyYear years and pregnancyMonth months,
     * keeping today's day of month. Let d be the current month (1–12) minus pregnancyMonth. A
     * positive d is the month itself, d of 0 gives December, and a negative d gives 12 + d. Any d
     * ≤ 0 also takes one more year off. Example: in March with 1 year and 6 months, d = -3, so the
     * result is month 9 of the year two before the current one.
     */
    private void saveInfo() {
        String pregant;
        String birth;
        int year = Calendar.getInstance().get(Calendar.YEAR) - pregnancyYear;
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1 - pregnancyMonth > 0 ? Calendar.getInstance().get(Calendar.MONTH) + 1 - pregnancyMonth : (Calendar.getInstance().get(Calendar.MONTH) + 1 - pregnancyMonth == 0 ? 12 : 12 - Math.abs(Calendar.getInstance().get(Calendar.MONTH) + 1 - pregnancyMonth));
        // month wrapped back into the previous year
        if (Calendar.getInstance().get(Calendar.MONTH) + 1 - pregnancyMonth <= 0) {
            year--;
        }
        // Month and day are zero-padded, so the string reads year-MM-dd.
        pregant = year + "-";
        if (month < 10) {
            pregant = pregant + "0";
        }
        pregant = pregant + month;
        pregant = pregant + "-";
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10) {
            pregant = pregant + "0";
        }
        pregant = pregant + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // The birthday is only a year: the current year minus the picked age, so age 27 gives the
        // current year minus 27.
        birth = Calendar.getInstance().get(Calendar.YEAR) - age + "";
        // Fields are written onto the shared user object before the completeness check, so they
        // remain on it even when the save is refused.
        User user = AppContext.getInstance().getUser_2();
        user.setReadyforpregnancydate(pregant);
        user.setBirthday(birth);
        user.setLastmensesdate(lastMenses);
        user.setIsmensesregular(isRegular);
        user.setMensesduration(mensesDuration);
        user.setMinmenseduration(periodDuration);

        // pregant and birth are always built as strings above, so an unset lastMenses, age or
        // preparation time stops the save here.
        if (user.getReadyforpregnancydate() == null || user.getBirthday() == null || user.getLastmensesdate() == null
                || age == 0 || !prepareTimeSet) {
            ToastHelper.show(this, "请完整地填写信息！");
        } else {
            // The progress dialog is created only on this branch, and execute dismisses it, so
            // execute depends on saveInfo having reached here.
            progressDialog = new AdLoadingDialog(this);
            progressDialog.setMessage("保存中");
            progressDialog.show();
            // The whole user object is serialized with Gson and sent to WebParams.UPDATE_USER.
            // This activity is the task's listener, so the result arrives in execute.
            new UploadJsonStringTask(WebParams.UPDATE_USER, new Gson().toJson(user, new TypeToken<User>() {
            }.getType()), this).execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Row clicks open dialogs, and the confirm and cancel clicks come from inside those
        // dialogs. The confirm cases read dialog and picker fields that only the init methods
        // assign, so they depend on the matching dialog having been opened first.
        switch (v.getId()) {
            case R.id.initial_info_perpare_time:
                // Unlike the other init methods, initPrepareTimeDialog does not show its own
                // dialog, so it is shown here.
                initPrepareTimeDialog();
                prepareTimeDialog.show();
                break;
            case R.id.initial_info_age:
                initAgeDialog();
                break;
            case R.id.initial_info_last_menses:
                initDateDialog();
                break;
            case R.id.ll_menses_period:
                initMensesPeriodDialog();
                break;
            case R.id.age_confirm:
                ageDialog.dismiss();
                // Storing the age here is what lets saveInfo's age == 0 check pass.
                age = agePicker.getValue();
                initialInfoAge.setText(agePicker.getValue() + "岁");
                break;
            case R.id.age_cancel:
                ageDialog.dismiss();
                break;
            case R.id.pop_date_cancel:
                dateDialog.dismiss();
                break;
            case R.id.pop_date_confirm:
                dateDialog.dismiss();
                // Builds the last period date as yyyy-MM-dd. DatePicker months are 0-based, so
                // month index 2 becomes 03.
                StringBuilder timeBuilder = new StringBuilder();
                timeBuilder.append(datePicker.getYear()).append("-");
                int month = datePicker.getMonth() + 1;
                if (month < 10) {
                    timeBuilder.append(0);
                }
                timeBuilder.append(month).append("-");
                int dayOfMonth = datePicker.getDayOfMonth();
                if (dayOfMonth < 10) {
                    timeBuilder.append(0);
                }

                timeBuilder.append(dayOfMonth);
                lastMenses = timeBuilder.toString();
                initialInfoLastMensesTime.setText(timeBuilder.toString());
                break;
            // A picker left at 0 adds no text but still sets its field to 0. With both at 0 the
            // label becomes empty.
            case R.id.init_prepare_confirm:
                prepareTimeDialog.dismiss();
                StringBuilder builder = new StringBuilder();
                pregnancyYear = yearPicker.getValue();
                pregnancyMonth = monthPicker.getValue();
                prepareTimeSet = true;
                if (yearPicker.getValue() > 0) {
                    builder.append(yearPicker.getValue()).append(getString(R.string.task_init_prepare_year));
                }
                if (monthPicker.getValue() > 0) {
                    builder.append(monthPicker.getValue()).append(getString(R.string.task_init_prepare_month));
                }
                initialInfoTryTime.setText(builder.toString());
                break;

            case R.id.init_prepare_cancel:
                prepareTimeDialog.dismiss();
                break;

            case R.id.init_menses_period_confirm:
                mensesDialog.dismiss();
                mensesDuration = mensesPicker.getValue();
                periodDuration = periodPicker.getValue();
                // These values are stored even while the row is hidden by the regularity switch,
                // and saveInfo sends them either way.
                initialMenses.setText("经期" + mensesPicker.getValue() + "天" + "  " + "周期" + periodPicker.getValue() + "天");
                break;

            case R.id.init_menses_period_cancel:
                mensesDialog.dismiss();
                break;

        }
    }

    private void initView() {
        addItem("保存");
        findViewById(R.id.menu_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
        initialInfoTryTime = (TextView) findViewById(R.id.initial_try_time);
        initialInfoAge = (TextView) findViewById(R.id.initial_age);
        initialInfoLastMensesTime = (TextView) findViewById(R.id.initial_last_menses_time);
        llMensesPeriod = (LinearLayout) findViewById(R.id.ll_menses_period);
        initialMenses = (TextView) findViewById(R.id.initial_menses);
        findViewById(R.id.initial_info_perpare_time).setOnClickListener(this);
        findViewById(R.id.initial_info_age).setOnClickListener(this);
        findViewById(R.id.initial_info_last_menses).setOnClickListener(this);
        llMensesPeriod.setOnClickListener(this);

        SwitchButton isRegularSB = (SwitchButton) findViewById(R.id.initial_is_regular);
        isRegularSB.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                isRegular = state ? 1 : 0;
                // Marking cycles regular only hides the period row; the stored durations are left
                // unchanged and still uploaded.
                if (state) {
                    llMensesPeriod.setVisibility(View.GONE);
                } else {
                    llMensesPeriod.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A new dialog and new pickers are built on every open, so the pickers start at 0 years and 6
     * months, not at the last confirmed values.
     */
    private void initPrepareTimeDialog() {
        View contentView = View.inflate(this, R.layout.dialog_init_prepare_time, null);
        prepareTimeDialog = new Dialog(this);
        prepareTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = prepareTimeDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        prepareTimeDialog.setContentView(contentView);

        View confirmBtn = contentView.findViewById(R.id.init_prepare_confirm);
        View cancelBtn = contentView.findViewById(R.id.init_prepare_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        yearPicker = (NumberPicker) contentView.findViewById(R.id.init_prepare_year_picker);
        monthPicker = (NumberPicker) contentView.findViewById(R.id.init_prepare_month_picker);

        // Years range 0–6 and months 0–11, so saveInfo subtracts at most 6 years 11 months from
        // today.
        yearPicker.setMaxValue(6);
        yearPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setMinValue(0);

        monthPicker.setValue(6);
        yearPicker.setValue(0);
    }

    /**
     * Rebuilt on each open, with the picker reset to 27 within 10–50. Unlike
     * initPrepareTimeDialog, this method shows its own dialog.
     */
    private void initAgeDialog() {
        View contentView = View.inflate(this, R.layout.dialog_age, null);
        ageDialog = new Dialog(this);
        ageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = ageDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ageDialog.setContentView(contentView);

        View confirmBtn = contentView.findViewById(R.id.age_confirm);
        View cancelBtn = contentView.findViewById(R.id.age_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        agePicker = (NumberPicker) contentView.findViewById(R.id.age_picker);
        agePicker.setMaxValue(50);
        agePicker.setMinValue(10);
        agePicker.setValue(27);
        ageDialog.show();
    }

    private void initDateDialog() {
        View contentView = View.inflate(this, R.layout.dialog_date, null);
        dateDialog = new Dialog(this);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dateDialog.setContentView(contentView);
        datePicker = (DatePicker) contentView.findViewById(R.id.pop_date_picker);
        // When VersionUtil.gtHC() is true, the calendar view is hidden and the latest selectable
        // moment is now, so a future last period can't be picked. Otherwise no upper limit is set.
        if (VersionUtil.gtHC()) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMaxDate(System.currentTimeMillis());
        }
        View confirmBtn = contentView.findViewById(R.id.pop_date_confirm);
        View cancelBtn = contentView.findViewById(R.id.pop_date_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        dateDialog.show();
    }

    private void initMensesPeriodDialog() {
        View contentView = View.inflate(this, R.layout.dialog_menses, null);
        mensesDialog = new Dialog(this);
        mensesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mensesDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mensesDialog.setContentView(contentView);

        View confirmBtn = contentView.findViewById(R.id.init_menses_period_confirm);
        View cancelBtn = contentView.findViewById(R.id.init_menses_period_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        mensesPicker = (NumberPicker) contentView.findViewById(R.id.init_menses_picker);
        periodPicker = (NumberPicker) contentView.findViewById(R.id.init_period_picker);

        // Period length is 1–15 days and cycle length 14–90 days. The pickers start at 5 and 28 to
        // match the field defaults.
        mensesPicker.setMaxValue(15);
        mensesPicker.setMinValue(1);
        periodPicker.setMaxValue(90);
        periodPicker.setMinValue(14);

        mensesPicker.setValue(5);
        periodPicker.setValue(28);

        mensesDialog.show();
    }

    @Override
    public void execute(ResponseState responseState) {
        // Receives the upload result. A null state or any status other than 0 counts as failure
        // and leaves the screen open for another try.
        progressDialog.dismiss();
        if (responseState != null && responseState.getStatus() == 0) {
            ToastHelper.show(this, "保存成功");
            SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance();
            // On success, setUpdateIndex(true) and setShareModule(2) are stored in shared
            // preferences before the screen closes.
            sharedPreferenceHelper.setUpdateIndex(true);
            sharedPreferenceHelper.setShareModule(2);
            finish();
        } else {
            ToastHelper.show(this, "保存失败");
        }
    }

}
