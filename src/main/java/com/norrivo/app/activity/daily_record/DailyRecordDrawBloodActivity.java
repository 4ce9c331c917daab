/*
 * Records one blood-test result for the selected date, with seven hormone values (FSH, E2, LH, P,
 * PRL, T, HCG). An existing HormoneRecord from the "value" extra is shown only when its
 * deletestate is 0. saveData validates the fields, creates or updates the record, and posts it
 * with UploadDataTask to UPLOAD_DRAW_BLOOD_RECORD. The reply comes back through execute. The
 * caller learns from the "isFinished" result extra whether the record was saved: true after a
 * successful upload, false when the user leaves through the home button.
 */
package com.norrivo.app.activity.daily_record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.HormoneRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;
import com.jalbenia.commons.util.StringUtil;
import com.garvinia.net_utils.ResponseState;

import java.util.Date;

/**
 * 检查抽血.
 * 
 */
public class DailyRecordDrawBloodActivity extends CommonRecordActivity implements UploadDataTask.ExecuteListener {
    private EditText drawBloodFSH;
    private EditText drawBloodE2;
    private EditText drawBloodLH;
    private EditText drawBloodP;
    private EditText drawBloodPRL;
    private EditText drawBloodT;
    private EditText drawBloodHCG;
    /**
     * Null for a new record; after the first save it holds the uploaded object, so a later save
     * updates it instead of creating another.
     */
    private HormoneRecord hormoneRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hormoneRecord = (HormoneRecord) getIntent().getSerializableExtra("value");
        initData();
    }

    @Override
    public void onCreateSuperView() {
        setContentView(R.layout.activity_daily_record_draw_blood);
    }

    @Override
    public void onExecuteSuccess(Object obj) {
        finish();
    }

    @Override
    protected void onResume()  {
        super.onResume();
        MobclickAgent.onPageStart("Blood");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Blood");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        drawBloodFSH = (EditText) findViewById(R.id.draw_blood_fsh);
        drawBloodE2 = (EditText) findViewById(R.id.draw_blood_e2);
        drawBloodLH = (EditText) findViewById(R.id.draw_blood_lh);
        drawBloodP = (EditText) findViewById(R.id.draw_blood_p);
        drawBloodPRL = (EditText) findViewById(R.id.draw_blood_prl);
        drawBloodT = (EditText) findViewById(R.id.draw_blood_t);
        drawBloodHCG = (EditText) findViewById(R.id.draw_blood_hcg);

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by the home button still returns RESULT_OK, with isFinished false, so
                // the caller can tell it apart from a saved record.
                Intent intent = new Intent();
                intent.putExtra("isFinished",false);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    // 保存一条抽血记录
    @Override
    public void saveData() {
        saveDrawBloodRecord();
    }

    private void initData() {
        // A record marked deleted is left out of the fields, although it is still the object a
        // save would update.
        if (null != hormoneRecord && hormoneRecord.getDeletestate() == 0) {
            drawBloodFSH.setText("" + hormoneRecord.getFsh());
            drawBloodE2.setText("" + hormoneRecord.getE2());
            drawBloodLH.setText("" + hormoneRecord.getLh());
            drawBloodP.setText("" + hormoneRecord.getP());
            drawBloodPRL.setText("" + hormoneRecord.getPrl());
            drawBloodT.setText("" + hormoneRecord.getT());
            drawBloodHCG.setText("" + hormoneRecord.getHcg());
        }
    }

    // 至少填写一项后保存抽血记录，未填写的项按0保存
    private void saveDrawBloodRecord() {
        // The record is refused only when all seven fields are empty; any single value is enough.
        if (TextUtils.isEmpty(drawBloodFSH.getText().toString()) && TextUtils.isEmpty(drawBloodE2.getText().toString())
                && TextUtils.isEmpty(drawBloodLH.getText().toString())
                && TextUtils.isEmpty(drawBloodP.getText().toString())
                && TextUtils.isEmpty(drawBloodPRL.getText().toString())
                && TextUtils.isEmpty(drawBloodT.getText().toString())
                && TextUtils.isEmpty(drawBloodHCG.getText().toString())) {
            ToastHelper.show(this, "信息没有填完!");
        } else {
            // An empty field is stored as 0, so entering FSH "5.2" alone saves fsh 5.2 and 0 for
            // the other six. Text that doesn't parse as a float raises NumberFormatException,
            // which shows the toast and skips the upload.
            try {
            if (hormoneRecord == null) {
                // The constructor takes the values in the order FSH, E2, P, LH, PRL, T, HCG, with
                // P before LH, unlike the setters below.
                hormoneRecord = new HormoneRecord("" + AppContext.getInstance().getUser_2().getPatientid(), DateUtil.formatFullDate(new Date()),
                        DateUtil.formatFullDate(new Date()), selectedDate, Float.parseFloat(StringUtil.isEmpty(drawBloodFSH.getText().toString()) ? "0" : drawBloodFSH.getText().toString()),
                        Float.parseFloat(StringUtil.isEmpty(drawBloodE2.getText().toString()) ? "0" : drawBloodE2.getText().toString()),
                        Float.parseFloat(StringUtil.isEmpty(drawBloodP.getText().toString()) ? "0" : drawBloodP.getText().toString()),
                        Float.parseFloat(StringUtil.isEmpty(drawBloodLH.getText().toString()) ? "0" : drawBloodLH.getText().toString()),
                        Float.parseFloat(StringUtil.isEmpty(drawBloodPRL.getText().toString()) ? "0" : drawBloodPRL.getText().toString()),
                        Float.parseFloat(StringUtil.isEmpty(drawBloodT.getText().toString()) ? "0" : drawBloodT.getText().toString()), Float.parseFloat(StringUtil.isEmpty(drawBloodHCG
                        .getText().toString()) ? "0" : drawBloodHCG.getText().toString()), 0);
            } else {
                // The setters run one by one, so if a later field fails to parse, the fields set
                // before it keep their new values in memory even though nothing is uploaded.
                hormoneRecord.setUpdatetime(DateUtil.formatFullDate(new Date()));
                hormoneRecord.setFsh(Float.parseFloat(StringUtil.isEmpty(drawBloodFSH.getText().toString()) ? "0" : drawBloodFSH.getText().toString()));
                hormoneRecord.setE2(Float.parseFloat(StringUtil.isEmpty(drawBloodE2.getText().toString()) ? "0" : drawBloodE2.getText().toString()));
                hormoneRecord.setLh(Float.parseFloat(StringUtil.isEmpty(drawBloodLH.getText().toString()) ? "0" : drawBloodLH.getText().toString()));
                hormoneRecord.setP(Float.parseFloat(StringUtil.isEmpty(drawBloodP.getText().toString()) ? "0" : drawBloodP.getText().toString()));
                hormoneRecord.setPrl(Float.parseFloat(StringUtil.isEmpty(drawBloodPRL.getText().toString()) ? "0" : drawBloodPRL.getText().toString()));
                hormoneRecord.setT(Float.parseFloat(StringUtil.isEmpty(drawBloodT.getText().toString()) ? "0" : drawBloodT.getText().toString()));
                hormoneRecord.setHcg(Float.parseFloat(StringUtil.isEmpty(drawBloodHCG.getText().toString()) ? "0" : drawBloodHCG.getText().toString()));
                // Saving clears the deleted mark, so a record opened in the deleted state becomes
                // live again.
                hormoneRecord.setDeletestate(0);
            }
            new UploadDataTask<HormoneRecord>(hormoneRecord, this).execute(WebParams.UPLOAD_DRAW_BLOOD_RECORD);
            } catch (NumberFormatException e) {
                ToastHelper.show(this, "请输入有效的数字!");
            }
        }
    }

    @Override
    public void execute(ResponseState responseState) {
        // Only status 0 counts as success; a null response or any other status logs BloodFail and
        // leaves the screen open for another try.
        if (responseState == null || responseState.getStatus() != 0) {
            MobclickAgent.onEvent(this, "BloodFail");
        } else {
            MobclickAgent.onEvent(this, "BloodSucc");
            Intent intent = new Intent();
            intent.putExtra("isFinished",true);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
