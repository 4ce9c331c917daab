/*
 * Edits a single basal body temperature record for one selected date. The record and the date come
 * from the launching intent, or from a new intent, and are drawn into the value text and the ruler
 * by refreshView. Sliding the ruler rewrites the text view, and saveData parses that text to build
 * or update the record before uploading it as JSON. The upload result arrives in execute, which
 * closes the screen with an isFinished flag on success and otherwise stays open. Page and event
 * analytics are sent along the way.
 */
package com.norrivo.app.activity.daily_record;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.app.views.AdRulerView;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.Temperature;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.ToastHelper;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.garvinia.net_utils.ResponseState;

import java.util.Date;

public class DailyRecordTemperatureActivity extends CommonRecordActivity implements UploadDataTask.ExecuteListener, View.OnClickListener {

    private TextView temperatureTv;
    private AdRulerView adRulerView;

    private Temperature temperature;
    private String selectedDate;
    private TextView dateTv;


    @Override
    public void onCreateSuperView() {
        setContentView(R.layout.layout_daily_record_temperature);
        setBack();
        setTitle(getString(R.string.daily_record_temperature));

        // initData must run before initView, because initView ends in refreshView, which reads
        // temperature and selectedDate.
        initData();
        initView();
    }

    @Override
    public void onExecuteSuccess(Object object) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is closed by the matching onPageEnd call in onPause.
        MobclickAgent.onPageStart("BBT");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BBT");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        findViewById(R.id.info_temperature).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyRecordTemperatureActivity.this, ShowKnowledgeActivity.class);
                // Mode 1 selects the knowledge page's temperature content; the test-paper screen
                // opens the same activity with mode 2.
                intent.putExtra("mode", 1);
                startActivity(intent);
            }
        });
        temperatureTv = (TextView) findViewById(R.id.temperature_tv);
        dateTv = (TextView) findViewById(R.id.date_tv);

        adRulerView = (AdRulerView) findViewById(R.id.slide_layout);

        findViewById(R.id.add_temperature_layout).setOnClickListener(this);

        findViewById(R.id.daily_graphic_analysic_layout).setOnClickListener(this);

        findViewById(R.id.temperature_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        findViewById(R.id.home).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // isFinished false tells the caller the user left without saving; execute sends
                // true after a successful upload.
                intent.putExtra("isFinished", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.ll_temperature).setOnClickListener(this);

        adRulerView.setOnSlideListener(new AdRulerView.OnSlideListener() {
            @Override
            public void onSlideScale(double temperature) {
                // The text view is the only place the slid value is kept, so saveData reads the
                // temperature from here rather than from the ruler; for example, 36.5 becomes the
                // text "36.5".
                temperatureTv.setText(temperature + "");
            }
        });

        refreshView();
    }

    /**
     * Copies the current record onto the text view and the ruler, falling back to 37.0 when there
     * is no record.
     */
    private void refreshView() {
        if (temperature != null) {
            temperatureTv.setText(temperature.getValue() + "");
            adRulerView.setTemperature(temperature.getValue());
        } else {
            temperatureTv.setText("37.0");
            adRulerView.setTemperature(37.0f);
        }
        // With no selectedDate the date view keeps the text set in the layout.
        if (selectedDate != null) {
            dateTv.setText(selectedDate);
        }
    }

    private void initData() {
        temperature = (Temperature) getIntent().getSerializableExtra("value");
        selectedDate = getIntent().getStringExtra("selectedDate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for a different record or date: both fields are replaced, then the
        // views are redrawn.
        temperature = (Temperature) intent.getSerializableExtra("value");
        selectedDate = intent.getStringExtra("selectedDate");
        initActivityResult(intent);
        refreshView();
    }

    @Override
    public void saveData() {
        TCAgent.onEvent(getApplicationContext(), "animal heat", "animal heat_save");
        // Emptiness is the only check; the text is parsed with Float.parseFloat, which throws on
        // anything that is not a number.
        if (TextUtils.isEmpty(temperatureTv.getText().toString())) {
            ToastHelper.show(this, "您的信息不完整!");
        } else {
            if (temperature == null) {
                // A new record gets the user's patient id, the current time as both its create and
                // update time, and the selected date.
                temperature = new Temperature(AppContext.getInstance().getUser_2().getPatientid() + "", DateUtil.formatFullDate(new Date()), DateUtil.formatFullDate(new Date()), selectedDate, Float.parseFloat(temperatureTv.getText().toString()));
            } else {
                // An existing record keeps its identity and creation data; only the update time
                // and the value change.
                temperature.setUpdatetime(DateUtil.formatFullDate(new Date()));
                temperature.setValue(Float.parseFloat(temperatureTv.getText().toString()));
            }
            // The record is sent as JSON together with its uuid.
            uploadData(new Gson().toJson(temperature), temperature.getUuid());
        }
    }

    @Override
    public void execute(ResponseState responseState) {
        // Only status 0 counts as success; a null response or any other status just logs a failure
        // event and leaves the screen open so the user can retry.
        if (responseState != null && responseState.getStatus() == 0) {

            MobclickAgent.onEvent(this, "BBTSucc");
            Intent intent = new Intent();
            intent.putExtra("isFinished", true);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            MobclickAgent.onEvent(this, "BBTFail");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_temperature_layout:
                TCAgent.onEvent(getApplicationContext(), "animal heat", "animal heat_BatchAdd");
                // The batch-add screen receives the same date and record, plus the TEMPERATURE
                // code that tells it which kind of record it is adding.
                Intent intent = new Intent(this, DailyRecordAddTemperatureActivity.class);
                intent.putExtra("selectedDate", selectedDate);
                intent.putExtra("value", temperature);
                intent.putExtra("code", DailyRecordActivity.TEMPERATURE);
                startActivity(intent);
                break;
            case R.id.daily_graphic_analysic_layout:
                TCAgent.onEvent(getApplicationContext(), "animal heat", "animal heat_chart");
                // The chart page is a web page that takes the patient id as its userid query
                // parameter.
                String url = WebParams.WEB_TEMPERATURE + "?userid=" + AppContext.getInstance().getUser_2().getPatientid();
                GeneralWebActivity.startThisActivity(this, "体温数据", url);
                break;
            default:
                break;
        }
    }
}
