/*
 * Lets the user record or edit one day's test-paper reading: a result that is either one of five
 * normal texts or a half-quantitative index from 0 to 4, a time of day, and an optional photo.
 * Every radio button, the time field and the dialog buttons report to onClick, which updates the
 * shared fields recordType, recordValue, recordValueTwo and testPaperTimeValue. When an existing
 * record comes in the intent, initData fills those fields and the controls from it. A photo from
 * the camera screen is uploaded at once, and its address is kept in uri. saveData builds or
 * updates the record and sends it as JSON, and execute then awards the day's points once before
 * the screen closes.
 */
package com.norrivo.app.activity.daily_record;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.TestPaperCameraActivity;
import com.norrivo.app.asynctask.UpdateIntegralTask;
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.app.asynctask.UploadImageTask;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TestPaperRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.norrivo.utils.ToastHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseState;
import com.garvinia.utils.MediaUtil;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * 测试纸
 * Activity of add test paper
 */
public class TestPaperAddActivity extends CommonRecordActivity implements View.OnClickListener, UploadDataTask.ExecuteListener, UpdateIntegralTask.InteralExecuteListener, UploadImageTask.PostListener {

    /*result value 结果*/
    private String recordValue;

    /*测试类型
    * test paper type
    * 0:正常标准，1：半定量
    * 0:normal 1:half
    * */
    private int recordType = 0;

    /*测试数据
    * test paper result with different color
    * -1：半定量未选择，0-4：所选半定量结果的序号
    * half quantitative:-1 not selected, 0-4 index of the selected result
    * */
    private int recordValueTwo = -1;

    /*测试时间
    * test paper time
    * */
    private String testPaperTimeValue;

    /*当前记录*/
    private TestPaperRecord testPaperRecord;

    /*选择日期*/
    private String selectedDate;

    /*
    * 上传后的图片地址
    * */
    private String uri;

    /*测试时间显示*/
    private TextView testPaperTime;

    /*类型*/
    private RadioGroup testPaperType;

    /*正常按钮*/
    private RadioGroup testPaperNormalResult;

    /*半定量按钮*/
    private RadioGroup testPaperHalfResult;

    /*imageLoader*/
    private ImageLoader imageLoader;

    /*显示照片*/
    private ImageView showImageView;

    /*更新积分的任务*/
    private UpdateIntegralTask integralTask;

    /*数字转换器*/
    private DecimalFormat decimalFormat;

    /*图片文件*/
    private String filePath;

    /**时间对话框*/
    protected Dialog dateDialog;

    /**时间选择器*/
    protected TimePicker timePicker;

    /**
     * Entry point called by the parent activity. The date and the optional record to edit must be
     * read from the intent before initView and initData run, because initData reads
     * testPaperRecord.
     */
    @Override
    public void onCreateSuperView() {
        setContentView(R.layout.activity_test_paper_add);
        setTitle(getString(R.string.daily_record_test_paper));
        selectedDate = getIntent().getStringExtra("selectedDate");
        testPaperRecord = (TestPaperRecord) getIntent().getSerializableExtra("value");

        // Pads the hour and minute to two digits when the time is built. For example, 9 and 5
        // become "09" and "05".
        decimalFormat = new DecimalFormat("00");

        initView();
        initData();
    }

    /**
     * Callback from the upload task: closing the screen is the only action on success.
     */
    @Override
    public void onExecuteSuccess(Object o) {
        finish();

    }

    /**
     * 设备竖屏（无法横屏）
     * Set screen vertical
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A landscape configuration is rewritten as portrait before it reaches the parent class,
        // so the layout keeps its vertical arrangement.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig); //always Portrait
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 初始化各种控件变量
     * Init all virtual component
     */
    private void initView() {
        // The casts require the layout to supply these exact widget types under these ids.
        testPaperTime = (TextView) findViewById(R.id.test_paper_time);
        testPaperType = (RadioGroup) findViewById(R.id.test_paper_type);
        testPaperNormalResult = (RadioGroup) findViewById(R.id.test_paper_normal_result);
        testPaperHalfResult = (RadioGroup) findViewById(R.id.test_paper_half_result);

        testPaperTime.setOnClickListener(this);
        findViewById(R.id.info_test_paper).setOnClickListener(this);
        findViewById(R.id.test_paper_save).setOnClickListener(this);
        RadioButton radioButton;
        // Each child of the three groups is cast to RadioButton and sends its click to onClick, so
        // selections are handled there by view id rather than by a group check listener. A child
        // of any other type would fail the cast.
        for (int i = 0; i < testPaperType.getChildCount(); i++) {
            radioButton = (RadioButton) testPaperType.getChildAt(i);
            radioButton.setOnClickListener(this);
        }
        for (int i = 0; i < testPaperNormalResult.getChildCount(); i++) {
            radioButton = (RadioButton) testPaperNormalResult.getChildAt(i);
            radioButton.setOnClickListener(this);
        }
        for (int i = 0; i < testPaperHalfResult.getChildCount(); i++) {
            radioButton = (RadioButton) testPaperHalfResult.getChildAt(i);
            radioButton.setOnClickListener(this);
        }

        findViewById(R.id.add_image).setOnClickListener(this);//添加照片的按钮
        showImageView = (ImageView) findViewById(R.id.show_image);//显示照片的ImageView
    }

    /**
     * 初始化数据信息
     * Init data
     */
    private void initData() {
        // When no record is supplied, the fields keep their defaults: normal type, recordValueTwo
        // -1 and no value. Only the first type button is checked in that case.
        imageLoader = ImageLoader.getInstance();

        if (testPaperRecord != null) {
            testPaperTime.setText(testPaperRecord.getRecordtime());
            recordValue = testPaperRecord.getRecordvalue();
            // A null recordvaluetwo leaves recordValueTwo at -1, and the record then opens in
            // normal mode. A non-numeric string would make parseInt throw.
            if (testPaperRecord.getRecordvaluetwo() != null) {
                recordValueTwo = Integer.parseInt(testPaperRecord.getRecordvaluetwo());
                // Half mode is recognised by any value other than -1. For example, "2" gives
                // recordType 1, and "-1" gives 0.
                recordType = Integer.parseInt(testPaperRecord.getRecordvaluetwo()) == -1 ? 0 : 1;
            }
            testPaperTimeValue = testPaperRecord.getRecordtime();

            // The stored photo path is relative, so it is joined to the server base address before
            // loading.
            imageLoader.displayImage(WebParams.SERVER_URL + testPaperRecord.getPhoto(), showImageView);
            // In half mode the stored index picks the child button directly, so it must be a valid
            // child position of the half-result group.
            if (testPaperRecord.getRecordvaluetwo() != null && Integer.parseInt(testPaperRecord.getRecordvaluetwo()) != -1) {
                testPaperNormalResult.setVisibility(View.GONE);
                testPaperHalfResult.setVisibility(View.VISIBLE);

                ((RadioButton) testPaperType.getChildAt(1)).setChecked(true);
                ((RadioButton) testPaperHalfResult.getChildAt(Integer.parseInt(testPaperRecord.getRecordvaluetwo()))).setChecked(true);
            } else {
                testPaperNormalResult.setVisibility(View.VISIBLE);
                testPaperHalfResult.setVisibility(View.GONE);

                ((RadioButton) testPaperType.getChildAt(0)).setChecked(true);
                // A normal result is stored as the localized label text, so it is matched back to
                // its button by comparing it with each string resource. A value matching none of
                // them leaves every normal button unchecked.
                if(recordValue!=null) {
                    if (recordValue.equals(getString(R.string.test_paper_feminine))) {
                        ((RadioButton) testPaperNormalResult.getChildAt(0)).setChecked(true);
                    } else if (recordValue.equals(getString(R.string.test_paper_double_weak_positive))) {
                        ((RadioButton) testPaperNormalResult.getChildAt(1)).setChecked(true);
                    } else if (recordValue.equals(getString(R.string.test_paper_weak_positive))) {
                        ((RadioButton) testPaperNormalResult.getChildAt(2)).setChecked(true);
                    } else if (recordValue.equals(getString(R.string.test_paper_positive))) {
                        ((RadioButton) testPaperNormalResult.getChildAt(3)).setChecked(true);
                    } else if (recordValue.equals(getString(R.string.test_paper_strong_positive))) {
                        ((RadioButton) testPaperNormalResult.getChildAt(4)).setChecked(true);
                    }
                }
            }
        }else{
            ((RadioButton) testPaperType.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Reuses the running screen for a new record. The record is replaced and the controls are
     * filled again from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        testPaperRecord = (TestPaperRecord) intent.getSerializableExtra("value");
        super.initActivityResult(intent);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_image: {
                // The camera screen returns the picture path through onActivityResult.
                Intent startIntent = new Intent(
                        TestPaperAddActivity.this,
                        TestPaperCameraActivity.class);
                startActivityForResult(startIntent, 1);
                break;
            }
            case R.id.info_test_paper:
                Intent intent = new Intent(this, ShowKnowledgeActivity.class);
                intent.putExtra("mode",2);
                startActivity(intent);
                break;
            case R.id.test_paper_time:
                // The dialog is built once and reused. The picker is preset from the record only
                // at creation, so later openings show the last time picked.
                if (dateDialog == null) {
                    createDateDialog();
                }
                dateDialog.show();
                break;
            // Switching to normal mode clears the half index to -1, so only one kind of result is
            // left when the record is saved.
            case R.id.test_paper_type0:
                TCAgent.onEvent(getApplicationContext(), "test paper", "test paper_normal");
                recordType = 0;
                recordValueTwo = -1;
                testPaperNormalResult.setVisibility(View.VISIBLE);
                testPaperHalfResult.setVisibility(View.GONE);

                break;
            // Switching to half mode clears the normal text for the same reason.
            case R.id.test_paper_type1:
                TCAgent.onEvent(getApplicationContext(), "test paper", "test paper_semiquantitative");
                recordType = 1;
                recordValue = null;
                testPaperNormalResult.setVisibility(View.GONE);
                testPaperHalfResult.setVisibility(View.VISIBLE);
                break;
            case R.id.test_paper_normal_result0:
                // The normal result is kept as the label text itself rather than an index, which
                // is what initData compares against later.
                recordValue = getString(R.string.test_paper_feminine);
                break;
            case R.id.test_paper_normal_result1:
                recordValue = getString(R.string.test_paper_double_weak_positive);
                break;
            case R.id.test_paper_normal_result2:
                recordValue = getString(R.string.test_paper_weak_positive);
                break;
            case R.id.test_paper_normal_result3:
                recordValue = getString(R.string.test_paper_positive);
                break;
            case R.id.test_paper_normal_result4:
                recordValue = getString(R.string.test_paper_strong_positive);
                break;

            case R.id.test_paper_half_result0:
                recordValueTwo = 0;
                break;
            case R.id.test_paper_half_result1:
                recordValueTwo = 1;
                break;
            case R.id.test_paper_half_result2:
                recordValueTwo = 2;
                break;
            case R.id.test_paper_half_result3:
                recordValueTwo = 3;
                break;
            case R.id.test_paper_half_result4:
                recordValueTwo = 4;
                break;

            case R.id.test_paper_save:
                saveData();
                break;

            // Builds the timestamp as the chosen day, a space, then HH:mm:00. For example, 14 and
            // 7 give "14:07:00" after the date.
            case R.id.pop_date_confirm:
                dateDialog.cancel();
                testPaperTimeValue = selectedDate + " " + decimalFormat.format(timePicker.getCurrentHour()) + ":"
                        + decimalFormat.format(timePicker.getCurrentMinute()) + ":00";
                testPaperTime.setText(testPaperTimeValue);
                break;
            case R.id.pop_date_cancel:
                dateDialog.cancel();
                break;
        }
    }

    /**
     * 创建时间相关对话框
     * Create time dialog
     */
    private void createDateDialog() {
        // Dialog built from dialog_time with no title, centred and sized to its content.
        View v = View.inflate(this, R.layout.dialog_time, null);
        dateDialog = new Dialog(this);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dateDialog.setContentView(v);

        timePicker = (TimePicker) v.findViewById(R.id.pop_date_picker);
        // Uses 24-hour mode so the picker's hour matches the HH value read from and written to the
        // record.
        timePicker.setIs24HourView(true);

        if (testPaperRecord != null) {
            // Reads the hour from characters 11–12 and the minute from characters 14–15 of the
            // stored time, so the record time must follow that fixed layout.
            int curHour = Integer.parseInt(testPaperRecord.getRecordtime().substring(11, 13));
            int curMin = Integer.parseInt(testPaperRecord.getRecordtime().substring(14, 16));

            timePicker.setCurrentHour(curHour);
            timePicker.setCurrentMinute(curMin);
        }

        // Both dialog buttons report to onClick, which closes the dialog and, on confirm, stores
        // the time.
        v.findViewById(R.id.pop_date_confirm).setOnClickListener(this);
        v.findViewById(R.id.pop_date_cancel).setOnClickListener(this);

    }

    /**
     * 保存数据
     * Save data
     */
    @Override
    public void saveData() {
        // Analytics event recorded on every save attempt, including those that fail the check
        // below.
        TCAgent.onEvent(getApplicationContext(), "test paper", "test paper_save");

        // A save needs a time and at least one result: either a normal text or a half index other
        // than -1.
        if (TextUtils.isEmpty(testPaperTimeValue) || (TextUtils.isEmpty(recordValue) && recordValueTwo == -1)) {
            ToastHelper.show(this, "您的信息不完整!");
            return ;
        }

        if (testPaperRecord == null) {
            // A new record stores recordValueTwo as text, so normal mode is saved as "-1", and it
            // takes the current user's patient id. The photo address is whatever uri holds at this
            // moment and may be null.
            testPaperRecord = new TestPaperRecord(DateUtil.formatFullDate(new Date()), recordValue, recordValueTwo + "",
                    DateUtil.formatFullDate(new Date()), AppContext.getInstance().getUser_2().getPatientid() + "", testPaperTimeValue, selectedDate, "0", 0,uri);
        } else {
            // Editing updates the existing object in place, so its uuid is kept and sent with the
            // upload.
            testPaperRecord.setUpdatetime(DateUtil.formatFullDate(new Date()));
            testPaperRecord.setRecordvalue(recordValue);
            testPaperRecord.setRecordvaluetwo(recordValueTwo + "");
            testPaperRecord.setRecordtype(recordType + "");
            testPaperRecord.setRecordtime(testPaperTimeValue);
            // uri is set only when the image upload finishes, so saving before that, or without
            // picking a photo, keeps the edited record's existing photo.
            if (uri != null) {
                testPaperRecord.setPhoto(uri);
            }
        }

        // The record's uuid is passed with the JSON to the shared upload in the parent activity,
        // whose result arrives in execute.
        String uuid = testPaperRecord.getUuid();
        super.uploadData(new Gson().toJson(testPaperRecord), uuid);//向服务器提交数据
    }

    /**
     * 提交数据的结果回调，成功后若该天尚未获得积分则更新积分
     * @param result
     */
    @Override
    public void execute(ResponseState result) {
        // Status 0 counts as success. On any other status or a null result the screen stays open
        // so the user can retry.
        if (result != null && result.getStatus() == 0) {
              /*验证该天是否已获得排卵积分*/
            if (!SharedPreferenceHelper.getInstance().getSP().getBoolean(selectedDate + "ovulation", false)) {
                //标记该天已获得积分
                integralTask = new UpdateIntegralTask("ovulation", this);
                // The day's flag is written synchronously before the task starts, so a second save
                // on the same day closes the screen instead of requesting points again.
                SharedPreferenceHelper.getInstance().getSP().edit().putBoolean(selectedDate + "ovulation", true).commit();
                integralTask.execute();
            } else {
                finish();
            }
            MobclickAgent.onEvent(this, "AddLHSucc");
        } else {
            MobclickAgent.onEvent(this, "AddLHFail");
        }
    }

    /**
     * 积分更新后播放动画并关闭界面
     */
    @Override
    public void updateIntegralResult() {
        //积分动画
        ImageView imageView = (ImageView) findViewById(R.id.integral);
        // The animation is started on the integral image just before the screen closes.
        MediaUtil mediaUtil = MediaUtil.getInstance(this);
        mediaUtil.translateAnimation(imageView);
        finish();
    }

    /**
     * The points task is cancelled when the screen is no longer visible, so no further work is
     * done for a stopped screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (integralTask != null) {
            integralTask.cancel();
        }
    }

    /*加载图片*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, because the camera screen is the only activity started
        // for a result here.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String temp = bundle.getString("picPath");
                // Only a picture that decodes to a bitmap is shown and uploaded. A missing or
                // unreadable file is ignored.
                Bitmap bitmap = BitmapFactory.decodeFile(temp);
                if (bitmap != null) {
                    showImageView.setVisibility(View.VISIBLE);
                    showImageView.setImageBitmap(bitmap);
                    filePath = temp;

                    // Upload starts as soon as the photo is chosen. Its address reaches
                    // onTaskFinish and is used by the next save.
                    UploadImageTask task = new UploadImageTask(this,filePath);
                    task.execute();
                }
            }
        }
    }

    /**
     * Stores the uploaded photo address that saveData puts into the record.
     */
    @Override
    public void onTaskFinish(String urls) {
        this.uri = urls;
    }
}
