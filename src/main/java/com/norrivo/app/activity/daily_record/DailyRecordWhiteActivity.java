/*
 * Edits one day's discharge record: seven radio buttons, labelled from the whites_states array,
 * map to the values 0 to 6. The value is kept in the field value, where -1 means nothing chosen. A
 * record passed as the "value" extra preselects the button at its stored index. saveData refuses
 * to upload until a choice exists, then updates the record, or builds a new one, and passes it as
 * JSON to uploadData. A status of 0 in execute closes the screen with isFinished true.
 */
package com.norrivo.app.activity.daily_record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.entity.WhiteRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.ToastHelper;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.garvinia.net_utils.ResponseState;

import java.util.Date;

public class DailyRecordWhiteActivity extends CommonRecordActivity implements View.OnClickListener, UploadDataTask.ExecuteListener {

    private RadioGroup dailyRadioGroup;
    private String[] whiteStates;
    private WhiteRecord whiteRecord;
    /**
     * -1 marks "no choice yet" and blocks saveData; 0 to 6 follow the order of the cases in
     * onClick.
     */
    private int value = -1;

    @Override
    public void onCreateSuperView() {
        setContentView(R.layout.activity_daily_record_white);
    }

    @Override
    public void onExecuteSuccess(Object object) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.daily_record_white));
        initView();
        initListener();
    }

    private void initListener() {

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isFinished", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.info_white).setOnClickListener(this);
    }

    private void initView() {
        whiteRecord = (WhiteRecord) getIntent().getSerializableExtra("value");
        whiteStates = getResources().getStringArray(R.array.whites_states);
        dailyRadioGroup = (RadioGroup) findViewById(R.id.daily_record_whites);

        // Needs whiteRecord, whiteStates and dailyRadioGroup set above it.
        initData();
    }

    private void initData() {
        for (int i = 0; i < dailyRadioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) dailyRadioGroup.getChildAt(i);
            // Labels come from the array by child index, so the array must have at least as many
            // entries as the group has children.
            radioButton.setText(whiteStates[i]);
            radioButton.setOnClickListener(this);
        }

        if (whiteRecord != null) {
            String valueStr = whiteRecord.getValue();
            if (valueStr != null && !TextUtils.isEmpty(valueStr)) {
                try {
                    // A value that is not a number is logged and value stays -1, so saving stays
                    // blocked until the user picks a button.
                    value = Integer.parseInt(valueStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            try {
                ((RadioButton) dailyRadioGroup.getChildAt(Integer.parseInt(whiteRecord.getValue()))).setChecked(true);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initActivityResult(intent);
        whiteRecord = (WhiteRecord) intent.getSerializableExtra("value");
        // Clears the previous choice before initData loads the new record, so a record with no
        // value starts with no selection.
        value = -1;
        dailyRadioGroup.clearCheck();
        initData();
    }

    @Override
    public void saveData() {
        TCAgent.onEvent(getApplicationContext(), "B ultrasonic_picture");
        // Shows an "incomplete information" toast and does not upload.
        if (value == -1) {
            ToastHelper.show(this, "您的信息不完整");
        } else {
            if (whiteRecord == null) {
                // The patient id is turned into a string, the current time fills both of the first
                // two time fields, and the value is stored as text, e.g. "2".
                whiteRecord = new WhiteRecord(AppContext.getInstance().getUser_2().getPatientid() + "",
                        DateUtil.formatFullDate(new Date()), DateUtil.formatFullDate(new Date()),
                        selectedDate, value + "");
            } else {
                whiteRecord.setUpdatetime(DateUtil.formatFullDate(new Date()));
                whiteRecord.setValue(value + "");
            }
            String uuid = whiteRecord.getUuid();
            uploadData(new Gson().toJson(whiteRecord), uuid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daily_record_whites_no:
                TCAgent.onEvent(getApplicationContext(), "whites", "whites_no");
                value = 0;
                break;
            case R.id.daily_record_whites_wet:
                TCAgent.onEvent(getApplicationContext(), "whites", "whites_moist");
                value = 1;
                break;
            case R.id.daily_record_whites_alpha:
                TCAgent.onEvent(getApplicationContext(), "whites", "whites_lucency");
                value = 2;
                break;
            case R.id.daily_record_whites_stick:
                TCAgent.onEvent(getApplicationContext(), "whites", "whites_ropiness");
                value = 3;
                break;
            case R.id.daily_record_whites_white:
                TCAgent.onEvent(getApplicationContext(), "whites", "whites_bean dregs");
                value = 4;
                break;
            case R.id.daily_record_whites_yellow:
                TCAgent.onEvent(getApplicationContext(), "whites", "whites_pus");
                value = 5;
                break;
            case R.id.daily_record_whites_blood:
                TCAgent.onEvent(getApplicationContext(), "whites", "whites_bleeding");
                value = 6;
                break;
            case R.id.info_white:
                Intent intent = new Intent(this, ShowKnowledgeActivity.class);
                intent.putExtra("mode", 3);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void execute(ResponseState responseState) {
        // Only status 0 ends the screen; a null state or any other status keeps it open.
        if (responseState != null && responseState.getStatus() == 0) {
            Intent intent = new Intent();
            intent.putExtra("isFinished", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
