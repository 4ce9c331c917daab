/*
 * Shows and edits one day's fertility record: the date, cycle text, basal temperature, ovulation
 * test paper, ultrasound and doctor markers, leukorrhea, physical condition and a make-love
 * switch. On every resume it posts the patient id and selected date to the summary endpoint. The
 * reply fills the per-category fields, which are turned into a DailyRecordStatus of which
 * categories exist (stored locally, one row per record time) and a DailyRecordInit whose strings
 * and flags drive the widgets. Tapping a row opens an editor screen with the date, a mode number,
 * a category code and the current value. Toggling the switch sends the sex record with POST or
 * PUT, reverts the switch on failure and, on success, reloads the cached calendar table.
 */
package com.norrivo.app.activity.daily_record;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.activity.assist.EventsDirActivity;
import com.norrivo.app.asynctask.UpdateIntegralTask;
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.app.views.CustomDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.BUltraRecord;
import com.norrivo.entity.DailyRecord;
import com.norrivo.entity.DailyRecordInit;
import com.norrivo.entity.DailyRecordStatus;
import com.norrivo.entity.DoctorComment;
import com.norrivo.entity.HormoneRecord;
import com.norrivo.entity.MakeLoveRecord;
import com.norrivo.entity.SexRecord;
import com.norrivo.entity.Summary;
import com.norrivo.entity.Temperature;
import com.norrivo.entity.TestPaperRecord;
import com.norrivo.entity.User;
import com.norrivo.entity.WhiteRecord;
import com.norrivo.entity.social.PhysicalInfo;
import com.norrivo.utils.AlertDialogUtil;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseEntityList;
import com.garvinia.net_utils.ResponseState;
import com.garvinia.utils.MediaUtil;
import com.garvinia.widget.SwitchButton;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRecordActivity extends GeneralActivity implements
        View.OnClickListener, UploadDataTask.ExecuteListener,UpdateIntegralTask.InteralExecuteListener,
        CustomDialog.CustomDialogListener {

    /**
     * Tags for the menses-save, user-info and calendar requests; onStop cancels requests by these
     * tags.
     */
    private static final String SAVE_MENSES = "save_menses";
    private static final String GET_USER_INFO = "get_user_info";
    private static final String GET_CALENDAR = "get_calendar";

    /**
     * Tag for the summary request made in getData, also cancelled in onStop.
     */
    private static final String GET_SUMMARY = "getsummary";
    /**
     * Set by initOthers through DateUtil.formatDate, or replaced by a request-code-0 result. Sent
     * as "recorddate", stored as each status row's record time, and used as the prefix of per-day
     * SharedPreferences keys.
     */
    private String selectedDate;//选择的时间

    /**
     * Category codes passed to the editor screens as the "code" extra. MENSES is also the prefix
     * of a per-day preference key read in initView.
     */
    public static String WHITE = "leukorrhea";
    public static String DAILY = "daily";
    public static String SEX = "sex";
    public static String MENSES = "menses";
    public static String TEMPERATURE = "temperature";
    public static String DOCTOR_ADVICE = "doctoradvice";
    public static String PHYSICAL_DESCRIPTION = "physicaldescription";
    public static String ULTRASONIC = "bultrasonicinspection";
    public static String OVULATORY = "ovulatory";
    /**
     * 数据库类
     */
    private DatabaseHelper databaseHelper;
    /**
     * 每日记录状态表
     */
    private Dao<DailyRecordStatus, Integer> dailyRecordStatusIntegerDao;
    /**
     * 每日记录状态实体类
     */
    private DailyRecordStatus recordStatus;
    /**
     * 排卵试纸
     */
    private List<TestPaperRecord> testPaperRecordList;
    /**
     * B超
     */
    private BUltraRecord bUltraRecord;
    /**
     * 每日记录
     */
    private DailyRecord dailyRecord;
    /**
     * 激素六项
     */
    private HormoneRecord hormoneRecord;
    /**
     * 同床记录
     */
    private MakeLoveRecord makeLoveRecord;
    /**
     * 白带
     */
    private WhiteRecord whiteRecord;
    /**
     * 体温
     */
    private Temperature temperature;
    /**
     * 医生数据
     */
    private DoctorComment doctorAdvice;

    /**
     * Built from onActivityResult only the first time a temperature is finished for a given date,
     * because a preference flag is set before it runs.
     */
    private UpdateIntegralTask updateIntegralTask;

    /**
     * Loading indicator that flips while it is visible; getData shows it only when asked to.
     */
    private ViewFlipper viewFlipper;

    private TextView dailyDateTv;
    private TextView dailyMenstruationDaysTv;

    private TextView dailyRecordTestPaper;

    /**
     * The listener negates recordStatus instead of using the reported state; updateUI and the
     * revert paths in updateSexData set it from the record.
     */
    private SwitchButton dialyRecordMakeLoveSwitch;
    private ImageView dailyRecordUltrasonicIv,dailyRecordDoctorsIv;

    private TextView dailyPhysicalCondition;
    private TextView dailyRecordTemperature;
    private TextView dailyRecordWhite;

    private TextView dailyRecordMedical;

    /**
     * Created for each menses save. It is dismissed by the menses error path, by a non-zero
     * status, or by the user-info reply that follows a successful save.
     */
    private AdLoadingDialog dialog;
    private MediaUtil mediaUtil;
    /**
     * Request codes matched in onActivityResult. Code 0 is handled there as a date change. The
     * white, daily and doctor screens are started with startActivity, so they never report back
     * here.
     */
    private static int REQUEST_DRAW_BLOOD = 2;
    private static int REQUEST_ULTRASONIC = 3;
    private static int REQUEST_TEST_PAPER = 4;
    private static int REQUEST_TEMPERATURE = 5;

    /**
     * Cleared after the first onResume, so only the first summary fetch shows the flipper.
     */
    private boolean isFirstTimeVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_daily_record);
        setBack();
        progressDialog = AlertDialogUtil.getInstance(this).loadingDialog();
        initData();
        initView();
        initOthers();
    }

    private void initOthers() {
        // The caller passes the day as epoch milliseconds, and the current time is the default.
        // The header shows the formatted date, a space and the weekday from DateUtil.DateToWeek.
        long selectDate = getIntent().getLongExtra("selectedDate", System.currentTimeMillis());
        Date date = new Date(selectDate);
        selectedDate = DateUtil.formatDate(date);
        dailyDateTv.setText(selectedDate + " " + DateUtil.DateToWeek(date));
        String menstrualInformation = getIntent().getStringExtra("MenstrualInformation");
        // TextUtils.isEmpty already covers null. Later, updateUI replaces this text with the
        // server's physical description, or hides it when that is null.
        if (menstrualInformation == null || TextUtils.isEmpty(menstrualInformation)) {
            dailyMenstruationDaysTv.setVisibility(View.GONE);
        } else {
            dailyMenstruationDaysTv.setVisibility(View.VISIBLE);
            dailyMenstruationDaysTv.setText("" + menstrualInformation);
        }

    }

    /**
     * Binds the widgets and registers listeners before the first local status is shown. Values
     * only appear once the summary reply reaches updateUI.
     */
    private void initView() {
        this.setTitle("爱丁记录");
        viewFlipper = (ViewFlipper) this.findViewById(R.id.loading_flipper);

        dailyDateTv = (TextView) findViewById(R.id.daily_date_tv);
        dailyMenstruationDaysTv = (TextView) findViewById(R.id.daily_menstruation_days_tv);
        dailyRecordTestPaper = (TextView) findViewById(R.id.daily_record_test_paper);

        dailyRecordUltrasonicIv = (ImageView) findViewById(R.id.daily_record_ultrasonic_iv);

        dailyPhysicalCondition = (TextView) findViewById(R.id.daily_physical_condition);
        dailyRecordTemperature = (TextView) findViewById(R.id.daily_record_temperature);
        dailyRecordWhite = (TextView) findViewById(R.id.daily_record_white);

        dailyRecordMedical = (TextView) findViewById(R.id.daily_record_medical);

        dailyRecordDoctorsIv = (ImageView) findViewById(R.id.daily_record_doctors_iv);

        dialyRecordMakeLoveSwitch = (SwitchButton) findViewById(R.id.daily_record_has_make_love);

        initListenter();
        if (SharedPreferenceHelper.getInstance().getSP().getBoolean(MENSES + selectedDate, false)) {
        }
        getLocalData();

        showData(recordStatus);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        testPaperRecordList = new ArrayList<TestPaperRecord>();
        initDao();
        mediaUtil = MediaUtil.getInstance(this);
    }

    /**
     * Seven row layouts route to onClick. The switch listener creates a status from the current
     * fields if none exists yet, flips its make_love flag and passes the new value on, so the
     * record is built or updated and sent to the server.
     */
    private void initListenter() {
        findViewById(R.id.daily_record_temperature_layout).setOnClickListener(this);
        findViewById(R.id.daily_record_test_paper_layout).setOnClickListener(this);

        findViewById(R.id.daily_record_ultrasonic_layout).setOnClickListener(this);
        findViewById(R.id.daily_record_white_layout).setOnClickListener(this);

        findViewById(R.id.daily_physical_condition_layout).setOnClickListener(this);
        findViewById(R.id.daily_record_medical_layout).setOnClickListener(this);

        findViewById(R.id.daily_record_doctors_layout).setOnClickListener(this);
        dialyRecordMakeLoveSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (recordStatus == null) {
                    recordStatus = setDailyRecordStatus();
                }
                recordStatus.setMake_love(!recordStatus.isMake_love());
                saveMakeLoveRecord(recordStatus.isMake_love());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Record");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.daily_record_temperature_layout:
                MobclickAgent.onEvent(this,"BBTClick");
                intent = new Intent(this, DailyRecordTemperatureActivity.class);
                intent.putExtra("selectedDate", selectedDate);
                intent.putExtra("mode", 1);
                intent.putExtra("value", temperature);
                intent.putExtra("code", TEMPERATURE);
                startActivityForResult(intent, REQUEST_TEMPERATURE);
                break;
            case R.id.daily_record_test_paper_layout:
                MobclickAgent.onEvent(this,"AddLHClick");
                // With no readings the add screen opens and gets no "value". Otherwise the list
                // screen receives the whole list.
                if (testPaperRecordList == null || testPaperRecordList.size() == 0) {
                    intent = new Intent(this, TestPaperAddActivity.class);
                } else {
                    intent = new Intent(this, DailyRecordTestPaperActivity.class);
                    intent.putExtra("value", (Serializable) testPaperRecordList);
                }

                intent.putExtra("selectedDate", selectedDate);
                intent.putExtra("mode", 2);
                intent.putExtra("code", OVULATORY);
                startActivityForResult(intent, REQUEST_TEST_PAPER);
                break;

            case R.id.daily_record_ultrasonic_layout:
                MobclickAgent.onEvent(this,"UltrasoundClick");
                intent = new Intent(this, DailyRecordUltrasonicActivity.class);
                intent.putExtra("selectedDate", selectedDate);
                intent.putExtra("value", bUltraRecord);
                intent.putExtra("mode", 3);
                intent.putExtra("code", ULTRASONIC);
                startActivityForResult(intent, REQUEST_ULTRASONIC);
                break;

            case R.id.daily_record_white_layout:
                intent = new Intent(this, DailyRecordWhiteActivity.class);
                intent.putExtra("selectedDate", selectedDate);
                intent.putExtra("value", whiteRecord);
                intent.putExtra("mode", 4);
                intent.putExtra("code", WHITE);
                startActivity(intent);
                break;

            case R.id.daily_physical_condition_layout:
                MobclickAgent.onEvent(this,"DiaryRecordClick");
                intent = new Intent(this, DailyRecordRecordActivity.class);
                intent.putExtra("selectedDate", selectedDate);
                intent.putExtra("value", dailyRecord);
                intent.putExtra("mode", 5);
                intent.putExtra("code", DAILY);
                startActivity(intent);
                break;
            case R.id.daily_record_doctors_layout:
                MobclickAgent.onEvent(this,"RecordDoctors");
                intent = new Intent(this, DailyRecordDoctorAdviceActivity.class);
                intent.putExtra("selectedDate", selectedDate);
                intent.putExtra("mode", 6);
                intent.putExtra("code", DOCTOR_ADVICE);
                intent.putExtra("value", doctorAdvice);
                startActivity(intent);
                break;
            case R.id.daily_record_medical_layout:
                MobclickAgent.onEvent(this,"RecordMedical");
                startActivity(new Intent(this,EventsDirActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Record");
        MobclickAgent.onResume(this);
        getData(isFirstTimeVisible);
        isFirstTimeVisible = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and the returned intent is expected to carry extras. Every
        // successful return first sets the preference update-index flag and share module 2.
        switch (resultCode) {
            case RESULT_OK:
                boolean isFinish = data.getExtras().getBoolean("isFinished");
                SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance();
                sharedPreferenceHelper.setUpdateIndex(true);
                sharedPreferenceHelper.setShareModule(2);
                // Request code 0 returns a new date string: the title is set to it and the local
                // data is reloaded for that day.
                if (requestCode == 0) {
                    selectedDate = data.getExtras().getString("selectedDate");
                    Log.d("title", selectedDate);
                    setTitle(selectedDate);
                    getLocalData();
                    showData(recordStatus);
                } else if (requestCode == REQUEST_DRAW_BLOOD) {
                    if (isFinish) {
                        recordStatus.setDraw_blood(isFinish);
                    }
                } else if (requestCode == REQUEST_ULTRASONIC) {
                    if (isFinish) {
                        recordStatus.setUltrasonic(isFinish);
                    }
                } else if (requestCode == REQUEST_TEMPERATURE) {
                    if (isFinish) {
                        // Awards points once per date, keyed as selectedDate + "temperature". The
                        // flag is committed before the task starts, so a second finished
                        // temperature on the same day starts no new task.
                        if (!SharedPreferenceHelper.getInstance().getSP().getBoolean(selectedDate + "temperature", false)) {
                            updateIntegralTask = new UpdateIntegralTask("temperature", this);
                            SharedPreferenceHelper.getInstance().getSP().edit().putBoolean(selectedDate + "temperature", true).commit();
                            updateIntegralTask.execute();
                        }
                    }
                }
                break;
        }
    }

    /**
     * If getDao throws, the trace is printed and the DAO stays null.
     */
    private void initDao() {
        databaseHelper = DatabaseHelper.getInstance(this);
        try {
            dailyRecordStatusIntegerDao = databaseHelper.getDao(DailyRecordStatus.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refresh without the loading flipper.
     */
    private void getData() {
        getData(false);
    }

    private void getData(final boolean isWithLoading) {
        // The request body is a form map of patientid and recorddate. The same map shape is sent
        // on every call.
        Map<String, String> map = new HashMap<String, String>();
        map.put("patientid", AppContext.getInstance().getUser_2().getPatientid() + "");
        map.put("recorddate", selectedDate);
        if (isWithLoading) {
            startLoading();
        }
        GsonRequest<ResponseEntity<Summary>> request = new GsonRequest<ResponseEntity<Summary>>(
                Request.Method.POST, WebParams.GET_SUMMARY,
                new TypeToken<ResponseEntity<Summary>>() {
                }.getType(), null, map, new Response.Listener<ResponseEntity<Summary>>() {
            @Override
            public void onResponse(ResponseEntity<Summary> summaryResponseEntity) {

                if (isWithLoading) {
                    stopLoading();
                }
                Log.d("success", "success");
                // A status of 0 marks success. Any other status, or a null entity, leaves the
                // widgets as they were, as does a network error.
                if (summaryResponseEntity != null && summaryResponseEntity.getStatus() == 0) {
                    Summary summary = summaryResponseEntity.getContent();
                    makeLoveRecord = summary.getSex();
                    testPaperRecordList = summary.getOvulatory();
                    bUltraRecord = summary.getBultrasonicinspection();
                    dailyRecord = summary.getDaily();
                    hormoneRecord = summary.getHormone();
                    temperature = summary.getTemperature();
                    whiteRecord = summary.getLeukorrhea();
                    doctorAdvice = summary.getDoctoradvice();
                    // The status must be built after the fields are assigned, because
                    // setDailyRecordStatus reads them to decide which categories exist.
                    recordStatus = setDailyRecordStatus();
                    showData(recordStatus);

                    saveLocalData(recordStatus);
                    // setDailyRecordInit assigns the same fields again from the summary, then
                    // returns the display values that updateUI applies.
                    DailyRecordInit init = setDailyRecordInit(summary);
                    updateUI(init);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isWithLoading) {
                    stopLoading();
                }
                Log.d("error", "error");
            }
        });
        AppContext.getInstance().addRequest(request, GET_SUMMARY);
    }

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return super.createPendingResult(requestCode, data, flags);
    }

    /**
     * The endpoint depends on the user's menses state: "isComing" posts to the start endpoint and
     * "isGone" to the end endpoint, each with the patient id appended as a path segment. No body
     * is sent. On status 0 it chains to getUserInfo, which closes the dialog.
     */
    private void saveMensesRecord(final boolean status) {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            dialog = new AdLoadingDialog(this);
            dialog.setMessage("保存数据中");
            dialog.show();
            String url = null;
            if (AppContext.getInstance().getUser_2().getMensesstate().equals("isComing")) {
                url = WebParams.MENSES_START + "/" + AppContext.getInstance().getUser_2().getPatientid();
            } else if (AppContext.getInstance().getUser_2().getMensesstate().equals("isGone")) {
                url = WebParams.MENSES_END + "/" + AppContext.getInstance().getUser_2().getPatientid();
            }
            GsonRequest<ResponseEntity<Object>> request = new GsonRequest<ResponseEntity<Object>>(
                    Request.Method.POST, url,
                    new TypeToken<ResponseEntity<Object>>() {
                    }.getType(), null, null, new Response.Listener<ResponseEntity<Object>>() {
                @Override
                public void onResponse(ResponseEntity<Object> stringResponseEntity) {
                    if (stringResponseEntity != null && stringResponseEntity.getStatus() == 0) {
                        getUserInfo();
                    } else {
                        dialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dialog.dismiss();
                }
            });
            AppContext.getInstance().addRequest(request, SAVE_MENSES);
        }
    }

    /**
     * Called after a successful menses save. It relies on that save having created the dialog it
     * dismisses. On status 0 it stores the new user in AppContext, rebuilds and saves a status
     * from the current fields, then refreshes the calendar cache.
     */
    private void getUserInfo() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            GsonRequest<ResponseEntity<User>> request = new GsonRequest<ResponseEntity<User>>(
                    Request.Method.GET, WebParams.GET_USER_INFO + "/" + AppContext.getInstance().getUser_2().getPatientid(),
                    new TypeToken<ResponseEntity<User>>() {
                    }.getType(), null, null, new Response.Listener<ResponseEntity<User>>() {
                @Override
                public void onResponse(ResponseEntity<User> response) {
                    dialog.dismiss();
                    if (response != null && response.getStatus() == 0) {
                        AppContext.getInstance().setUser(response.getContent());
                        // This local variable shadows the recordStatus field, so the field keeps
                        // its previous value.
                        DailyRecordStatus recordStatus = setDailyRecordStatus();
                        showData(recordStatus);
                        saveLocalData(recordStatus);
                        getCanlendarData();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dialog.dismiss();
                }
            });
            AppContext.getInstance().addRequest(request, GET_USER_INFO);
        }

    }

    //保存同床数据=================================
    private void saveMakeLoveRecord(boolean status) {
        if (this.makeLoveRecord == null) {
            this.makeLoveRecord = new MakeLoveRecord(AppContext.getInstance().getUser_2().getPatientid()+"", DateUtil.formatFullDate(new Date()),
                    DateUtil.formatFullDate(new Date()), selectedDate, selectedDate, status ? 0 : 1, 0);

        } else {
            this.makeLoveRecord.setUpdatetime(DateUtil.formatFullDate(new Date()));
            this.makeLoveRecord.setIscontracept(status ? 0 : 1);
        }
        recordStatus.setMake_love(status);

        updateSexData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppContext.getInstance().cancelRequest(GET_SUMMARY);
        AppContext.getInstance().cancelRequest(GET_USER_INFO);
        AppContext.getInstance().cancelRequest(SAVE_MENSES);
        AppContext.getInstance().cancelRequest(GET_CALENDAR);
    }

    /**
     * 获得record status表
     */
    private DailyRecordStatus setDailyRecordStatus() {
        DailyRecordStatus dailyRecordStatus = new DailyRecordStatus();

        if (AppContext.getInstance().getUser_2().getMensesstate().equals("isComing")) {
            dailyRecordStatus.setMenses(false);
        } else if (AppContext.getInstance().getUser_2().getMensesstate().equals("isGone")) {
            dailyRecordStatus.setMenses(true);
        } else {
            dailyRecordStatus.setMenses(true);
        }
        dailyRecordStatus.setMake_love(makeLoveRecord == null ? false : (makeLoveRecord.getIscontracept() != 1));
        dailyRecordStatus.setTest_paper(testPaperRecordList == null ? false : true);
        dailyRecordStatus.setUltrasonic(bUltraRecord == null ? false : true);

        dailyRecordStatus.setRecord(dailyRecord == null ? false : true);

        dailyRecordStatus.setDraw_blood(hormoneRecord == null ? false : true);
        dailyRecordStatus.setTemperature(temperature == null ? false : true);
        dailyRecordStatus.setWhite(whiteRecord == null ? false : true);
        dailyRecordStatus.setRecordtime(selectedDate);
        return dailyRecordStatus;
    }

    //---------------------------------数据库
    private void saveLocalData(DailyRecordStatus dailyRecordStatus) {
        try {
            //判断有没有一天的数据
            DailyRecordStatus record = dailyRecordStatusIntegerDao.queryBuilder()
                    .where().eq("record_time", dailyRecordStatus.getRecordtime())
                    .queryForFirst();

            if (record != null) {
                DeleteBuilder<DailyRecordStatus, Integer> dailyRecordStatusIntegerDeleteBuilder = dailyRecordStatusIntegerDao.deleteBuilder();
                dailyRecordStatusIntegerDeleteBuilder.where().eq("record_time", dailyRecordStatus.getRecordtime());
                dailyRecordStatusIntegerDeleteBuilder.delete();
            }
            dailyRecordStatusIntegerDao.create(dailyRecordStatus);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void getLocalData() {
    }

    /**
     * Assigns the category fields from the summary and converts them to display values. A null
     * summary returns an empty init whose strings are null and flags false. The hormone record is
     * not part of the display.
     */
    private DailyRecordInit setDailyRecordInit(Summary summary) {
        DailyRecordInit dailyRecordInit = new DailyRecordInit();
        if (summary != null) {
            temperature = summary.getTemperature();
            whiteRecord = summary.getLeukorrhea();
            makeLoveRecord = summary.getSex();
            testPaperRecordList = summary.getOvulatory();
            bUltraRecord = summary.getBultrasonicinspection();
            dailyRecord = summary.getDaily();
            doctorAdvice = summary.getDoctoradvice();

            dailyRecordInit.setPhysicalDescription(summary.getPhysicaldescription());

            if (temperature != null) {
                dailyRecordInit.setTemperature(temperature.getValue() + "");
            } else {
                dailyRecordInit.setTemperature("");
            }
            // Only the first reading is shown. Its recordvalue is used when recordvaluetwo is
            // exactly "-1" and recordvalue is present; otherwise it is the empty string. An empty
            // string means "has a reading but nothing to print", while null (no readings) means
            // "no readings", and updateUI draws these two cases differently.
            if (testPaperRecordList != null && testPaperRecordList.size() > 0) {
                TestPaperRecord testPaperRecord = testPaperRecordList.get(0);
                String value;
                if ("-1".equals(testPaperRecord.getRecordvaluetwo())&&testPaperRecord.getRecordvalue()!=null){
                    value = testPaperRecord.getRecordvalue();
                }else {
                    value = "";
                }

                dailyRecordInit.setOvulatory(value);
            }
            if (makeLoveRecord != null) {
                // The switch uses iscontracept == 0 here, while setDailyRecordStatus uses != 1.
                // The two agree for the 0/1 values that saveMakeLoveRecord writes.
                dailyRecordInit.setIsMakeLove(makeLoveRecord.getIscontracept() == 0);
            } else {
                dailyRecordInit.setIsMakeLove(false);
            }

            if (bUltraRecord != null) {
                dailyRecordInit.setIs_B_Ultrasonic(true);
            } else {
                dailyRecordInit.setIs_B_Ultrasonic(false);
            }
            if (whiteRecord != null) {
                dailyRecordInit.setLeucorrhea(leucorrheaValueIntToString(whiteRecord.getValue()));
            } else {
                dailyRecordInit.setLeucorrhea("");
            }
            if (dailyRecord != null) {
                dailyRecordInit.setPhysicalCondition(physicalConditionValueIntToString(dailyRecord.getValue()));
            } else {
                dailyRecordInit.setPhysicalCondition("");
            }

            if (doctorAdvice != null) {
                dailyRecordInit.setIsDoctorRecord(true);
            } else {
                dailyRecordInit.setIsDoctorRecord(false);
            }
        }
        return dailyRecordInit;
    }

    /**
     * Applies each display value to its widget. A null string clears the text view, and false
     * flags hide the ultrasound and doctor icons.
     */
    private void updateUI(DailyRecordInit dailyRecordInit) {
        if (dailyRecordInit != null) {
            // A null description hides the cycle text, even if initOthers showed text from the
            // intent.
            if (dailyRecordInit.getPhysicalDescription() == null) {
                dailyMenstruationDaysTv.setVisibility(View.GONE);
            } else {
                dailyMenstruationDaysTv.setVisibility(View.VISIBLE);
                dailyMenstruationDaysTv.setText(dailyRecordInit.getPhysicalDescription());
            }
            if (dailyRecordInit.getTemperature() != null) {
                dailyRecordTemperature.setText(dailyRecordInit.getTemperature());
            } else {
                dailyRecordTemperature.setText("");
            }

            // For example, "" sets the half test-paper background, "12" shows the text on a
            // transparent background, and null clears both.
            if (dailyRecordInit.getOvulatory() != null) {
                if (TextUtils.isEmpty(dailyRecordInit.getOvulatory())){
                    dailyRecordTestPaper.setBackgroundResource(R.drawable.test_paper_half);
                }else {
                    dailyRecordTestPaper.setText(dailyRecordInit.getOvulatory());
                    dailyRecordTestPaper.setBackgroundColor(Color.TRANSPARENT);
                }

            } else {
                dailyRecordTestPaper.setText("");
                dailyRecordTestPaper.setBackgroundColor(Color.TRANSPARENT);
            }
            if(dailyRecordInit.isMakeLove()){
                dialyRecordMakeLoveSwitch.setIsSwithOn(true);
            }else {
                dialyRecordMakeLoveSwitch.setIsSwithOn(false);
            }

            // Sets the text a second time. For an empty value this writes "" over whatever was
            // there, and the half background stays.
            if (dailyRecordInit.getOvulatory() != null) {
                dailyRecordTestPaper.setText(dailyRecordInit.getOvulatory());
            } else {
                dailyRecordTestPaper.setText("");
            }
            if (dailyRecordInit.is_B_Ultrasonic()) {
                dailyRecordUltrasonicIv.setVisibility(View.VISIBLE);
            } else {
                dailyRecordUltrasonicIv.setVisibility(View.GONE);
            }
            if (dailyRecordInit.getLeucorrhea() != null) {
                dailyRecordWhite.setText(dailyRecordInit.getLeucorrhea());
            } else {
                dailyRecordWhite.setText("");
            }
            if (dailyRecordInit.getPhysicalCondition() != null) {
                dailyPhysicalCondition.setText(dailyRecordInit.getPhysicalCondition());
            } else {
                dailyPhysicalCondition.setText("");
            }
            if (dailyRecordInit.isDoctorRecord()) {
                dailyRecordDoctorsIv.setVisibility(View.VISIBLE);
            } else {
                dailyRecordDoctorsIv.setVisibility(View.GONE);
            }
        }
    }

    private void showData(DailyRecordStatus recordStatus) {
        if (recordStatus != null) {
            Log.d("AidingDebug", AppContext.getInstance().getUser_2().getMensesstate());
        }

    }

    @Override
    public void execute(ResponseState responseState) {
        if (responseState != null && responseState.getStatus() == 0) {
            showAnimation();
            SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance();
            sharedPreferenceHelper.setUpdateIndex(true);
            sharedPreferenceHelper.setShareModule(2);
            saveLocalData(recordStatus);
            showData(recordStatus);
            getCanlendarData();
        }
    }

    @Override
    public void updateIntegralResult() {
        ImageView imageView = (ImageView) findViewById(R.id.integral);

        mediaUtil.translateAnimation(imageView);


    }

    public void showAnimation() {
    }

    Dialog progressDialog;

    /**
     * Reuses progressDialog, so an update that already showed it keeps one dialog open. It is
     * dismissed on any reply or error. The patient id is sent as a query parameter.
     */
    private void getCanlendarData() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            GsonRequest<ResponseEntityList<PhysicalInfo>> request = new GsonRequest<ResponseEntityList<PhysicalInfo>>(
                    Request.Method.GET, WebParams.GET_CLANDER + "?patientid=" + AppContext.getInstance().getUser_2().getPatientid(),
                    new TypeToken<ResponseEntityList<PhysicalInfo>>() {
                    }.getType(), null, null, new Response.Listener<ResponseEntityList<PhysicalInfo>>() {
                @Override
                public void onResponse(ResponseEntityList<PhysicalInfo> response) {
                    progressDialog.dismiss();
                    // On status 0, replaces the whole PhysicalInfo table. It is cleared when
                    // non-empty and then each returned entry is inserted in order. An SQL error
                    // stops the loop with only the rows inserted so far.
                    if (response != null && response.getStatus() == 0) {
                        try {
                            Dao<PhysicalInfo, Integer> physicalInfoIntegerDao = databaseHelper.getDao(PhysicalInfo.class);
                            databaseHelper.getDao(SexRecord.class);
                            if (!physicalInfoIntegerDao.queryForAll().isEmpty()) {
                                databaseHelper.clearData(PhysicalInfo.class);
                            }
                            for (int i = 0; i < response.getContent().size(); i++) {
                                PhysicalInfo physicalInfo = response.getContent().get(i);
                                physicalInfoIntegerDao.create(physicalInfo);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                }
            });
            AppContext.getInstance().addRequest(request, GET_CALENDAR);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        //普通提示框的点击事件
        if (AppContext.getInstance().getUser_2().getMensesstate().equals("isComing")) {
            recordStatus.setMenses(recordStatus.isMenses() ? false : true);
            saveMensesRecord(recordStatus.isMenses());
        } else if (AppContext.getInstance().getUser_2().getMensesstate().equals("isGone")) {
            recordStatus.setMenses(recordStatus.isMenses() ? false : true);
            saveMensesRecord(recordStatus.isMenses());
        }
        dialogFragment.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    /**
     * Maps a numeric string to an entry of the whites_states array. For example, "2" gives the
     * third entry. Text that does not parse keeps -1, and any index outside the array, give "".
     */
    private String leucorrheaValueIntToString(String valueStr) {
        int value = -1;
        try {
            value = Integer.parseInt(valueStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String result = "";
        String[] whiteStates = getResources().getStringArray(R.array.whites_states);

        if (value >= 0 && value < whiteStates.length) {
            result = whiteStates[value];
        }
        return result;
    }

    /**
     * Turns a comma-separated list of indices into state names joined by commas. For example,
     * "0,3" gives states[0] + "," + states[3]. Entries that are not numbers are skipped, and null
     * or empty input gives "".
     */
    private String physicalConditionValueIntToString(String valueStr) {
        StringBuilder string = new StringBuilder();
        if (valueStr != null&&!TextUtils.isEmpty(valueStr)) {
            String[] states = getResources().getStringArray(R.array.daily_record_state_help_preg);
            String[] values = valueStr.split(",");
            for (int i = 0; i < values.length; i++) {
                try {
                    string.append(states[Integer.parseInt(values[i])]);
                    if (i != values.length - 1) {
                        string.append(",");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return string.toString();
    }

    /**
     * 更新同床记录
     */
    public void updateSexData() {
        if (!NetUtil.checkNetwork(this)) {
            NetUtil.showToast(this);
        } else {
            progressDialog = AlertDialogUtil.getInstance(this).loadingDialog();
            progressDialog.show();
            final String uuid = makeLoveRecord.getUuid();
            String url;
            if (uuid != null) {
                url = WebParams.DAILY_RECORD_DATA + "/sex/uuid=" + uuid;
            } else {
                url = WebParams.DAILY_RECORD_DATA + "/sex";
            }
            try {
                JSONObject jsonObject = new JSONObject(new Gson().toJson(makeLoveRecord));
                // new record is created with POST, an existing one is updated with PUT
                JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(uuid == null ? Request.Method.POST : Request.Method.PUT,
                        url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                if (response.getInt("status") == 0) {
                                    // A newly created record gets its uuid from the reply's
                                    // content, so the next toggle updates it with PUT instead of
                                    // creating another.
                                    if (uuid == null) {
                                        JSONObject jsonObject1 = response.getJSONObject("content");
                                        makeLoveRecord.setUuid(jsonObject1.getString("uuid"));
                                    }

                                    showAnimation();
                                    SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance();
                                    sharedPreferenceHelper.setUpdateIndex(true);
                                    sharedPreferenceHelper.setShareModule(2);
                                    saveLocalData(recordStatus);
                                    showData(recordStatus);
                                    getCanlendarData();
                                } else {
                                    progressDialog.dismiss();
                                    recordStatus.setMake_love(makeLoveRecord.getIscontracept() != 0);
                                    dialyRecordMakeLoveSwitch.setIsSwithOn(makeLoveRecord.getIscontracept() == 0 ? false : true);
                                }
                            } catch (JSONException e) {
                                // A reply without the expected fields is treated like a failed
                                // save, and the switch reverts.
                                e.printStackTrace();
                                progressDialog.dismiss();
                                recordStatus.setMake_love(makeLoveRecord.getIscontracept() != 0);
                                dialyRecordMakeLoveSwitch.setIsSwithOn(makeLoveRecord.getIscontracept() == 0 ? false : true);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failure reverts the flag and switch the same way, from the
                        // record's iscontracept.
                        progressDialog.dismiss();
                        recordStatus.setMake_love(makeLoveRecord.getIscontracept() != 0);
                        dialyRecordMakeLoveSwitch.setIsSwithOn(makeLoveRecord.getIscontracept() == 0 ? false : true);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }
                };
                AppContext.getInstance().addRequest(jsonRequest, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Shows the flipper and starts it cycling while the summary loads.
     */
    private void startLoading() {
        this.viewFlipper.setVisibility(View.VISIBLE);
        this.viewFlipper.startFlipping();
    }

    /**
     * Hides and stops the flipper, and is called from both the reply and the error path of
     * getData.
     */
    private void stopLoading() {
        this.viewFlipper.setVisibility(View.GONE);
        this.viewFlipper.stopFlipping();
    }
}
