/*
 * Form for entering or editing a body-condition record, with checkboxes labelled from a string
 * array and a free-text comment. A DailyRecord passed as the "value" extra, at creation or through
 * onNewIntent, fills the form in. saveData encodes the checked box indexes as comma-separated
 * text, creates or updates the record, and hands its JSON to uploadData. The screen closes when
 * execute sees status 0 or onExecuteSuccess is called.
 */
package com.norrivo.app.activity.daily_record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.entity.DailyRecord;
import com.norrivo.utils.DateUtil;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.jalbenia.commons.util.StringUtil;
import com.garvinia.net_utils.ResponseState;
import com.jalbenia.commons.widget.FlowLinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyRecordRecordActivity extends CommonRecordActivity implements UploadDataTask.ExecuteListener {

    private FlowLinearLayout lifeStatesCheckBox;
    private String[] lifeStates;
    private List<Boolean> checkStates;
    private EditText recordContent;
    private String content;
    private String value;
    private DailyRecord dailyRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("身体状态");
        // The order matters: initView needs lifeStates for the labels, and showData needs the
        // checkStates list and the views that initView creates.
        initData();
        initView();
        showData();
    }



    @Override
    public void onCreateSuperView() {
        setContentView(R.layout.activity_daily_record_record);
        // Keeps the soft keyboard hidden when the window first opens, even though the form has a
        // text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onExecuteSuccess(Object data) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DailyRecord");    // 统计页面，"DailyRecord"为页面名称
        MobclickAgent.onResume(this);//采集页面停留时长数据
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DailyRecord"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);//采集页面停留时长数据
    }

    private void initData() {
        lifeStates = getResources().getStringArray(R.array.daily_record_state_help_preg);
        dailyRecord = (DailyRecord)getIntent().getSerializableExtra("value");
    }

    private void initView() {
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the home button returns RESULT_OK with isFinished set to false
                // rather than cancelling.
                Intent intent = new Intent();
                intent.putExtra("isFinished", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        checkStates = new ArrayList<>();
        lifeStatesCheckBox = (FlowLinearLayout) findViewById(R.id.lift_states_check_box);
        // Child i is labelled lifeStates[i] and tracked by checkStates[i], so the array needs at
        // least as many entries as the layout has checkboxes.
        for (int i = 0; i < lifeStatesCheckBox.getChildCount(); i++) {
            CheckBox box = (CheckBox) lifeStatesCheckBox.getChildAt(i);
            box.setText(lifeStates[i]);
            checkStates.add(false);
            final int finalI = i;
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkStates.set(finalI, b);
                }
            });
        }
        recordContent = (EditText) findViewById(R.id.record_content);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initActivityResult(intent);
        // A reused instance replaces its record with the new extra and fills the form again.
        dailyRecord = (DailyRecord)intent.getSerializableExtra("value");
        showData();
    }

    @Override
    public void saveData() {
        TCAgent.onEvent(getApplicationContext(),"body","body_save");
        // Rebuilt on every save, e.g. boxes 0 and 3 checked gives "0,3,", and the trailing comma
        // is then cut to give "0,3"; with no box checked it stays "".
        value = "";
        for (int i = 0; i < checkStates.size(); i++) {
            if (checkStates.get(i)) {
                value += i;
                value += ",";
            }
        }

        if (!StringUtil.isEmpty(value)) {
            value = value.substring(0, value.length() - 1);
        }
        content = recordContent.getText().toString();
        // Without an incoming record a new one is built for the current patient and selectedDate;
        // otherwise only the value, the comment and the update time change.
        if(dailyRecord == null) {
            dailyRecord = new DailyRecord(DateUtil.formatFullDate(new Date()),content,DateUtil.formatFullDate(new Date()),AppContext.getInstance().getUser_2().getPatientid()+"",selectedDate,value);
        } else {
            dailyRecord.setValue(value);
            dailyRecord.setComment(content);
            dailyRecord.setUpdatetime(DateUtil.formatFullDate(new Date()));
        }
        uploadData(new Gson().toJson(dailyRecord),dailyRecord.getUuid());
    }

    private void showData() {
        if(dailyRecord != null) {
            // All boxes are cleared first; setChecked fires each box's listener, so checkStates is
            // reset together with the views.
            int size = lifeStatesCheckBox.getChildCount();
            for (int i = 0;i < size;i++) {
                ((CheckBox)lifeStatesCheckBox.getChildAt(i)).setChecked(false);
            }
            String[] values = dailyRecord.getValue().split(",");
            for (int i = 0; i < values.length; i++) {
                // An empty value splits into a single empty string, which is skipped here, so no
                // box is checked.
                if(!TextUtils.isEmpty(values[i])) {
                    checkStates.set(Integer.parseInt(values[i]), true);
                    ((CheckBox)lifeStatesCheckBox.getChildAt(Integer.parseInt(values[i]))).setChecked(true);
                }
            }
            String content = dailyRecord.getComment();
            if(content != null) {
                recordContent.setText(content);
                // Moves the cursor to the end of the restored comment.
                recordContent.setSelection(content.length());
            }
        }
    }

    @Override
    public void execute(ResponseState state) {
        // Only status 0 closes the screen; any other result is counted as a failure event and
        // leaves the form open for another try.
        if(state != null && state.getStatus() == 0) {
            MobclickAgent.onEvent(this, "DiaryRecordSucc");
            finish();
        } else {
            MobclickAgent.onEvent(this, "DiaryRecordFail");
        }
    }
}
