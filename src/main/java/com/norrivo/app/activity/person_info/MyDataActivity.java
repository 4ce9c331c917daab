/*
 * Menu of the user's record kinds. Each row opens its history screen through showHistory, which
 * passes a fixed mode number and the matching record code from DailyRecordActivity. The treatment
 * row instead opens EventsDirActivity with no extras.
 */
package com.norrivo.app.activity.person_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.activity.assist.EventsDirActivity;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.historyrecord.BUltraRecordHistory;
import com.norrivo.app.activity.daily_record.historyrecord.DailyRecordHistory;
import com.norrivo.app.activity.daily_record.historyrecord.DoctorAdviceHistory;
import com.norrivo.app.activity.daily_record.historyrecord.TemperatureHistory;
import com.norrivo.app.activity.daily_record.historyrecord.TestPaperRecordHistory;
import com.norrivo.app.activity.daily_record.historyrecord.WhiteRecordHistory;

/**
 * 我的数据: one row per kind of record; each opens that kind's history, with the same "mode" and
 * "code" extras the record screens pass, and the last row opens the treatment records.
 */
public class MyDataActivity extends GeneralActivity implements View.OnClickListener {

	/**
	 * Entry point for other screens; it needs no extras.
	 */
	public static void startThisActivity(Context context) {
		context.startActivity(new Intent(context, MyDataActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_data);
		setBack();
		setTitle("我的数据");
		findViewById(R.id.ll_my_data_temperature).setOnClickListener(this);
		findViewById(R.id.ll_my_data_test_paper).setOnClickListener(this);
		findViewById(R.id.ll_my_data_ultrasonic).setOnClickListener(this);
		findViewById(R.id.ll_my_data_white).setOnClickListener(this);
		findViewById(R.id.ll_my_data_daily).setOnClickListener(this);
		findViewById(R.id.ll_my_data_doctor_advice).setOnClickListener(this);
		findViewById(R.id.ll_my_data_treatment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_my_data_temperature:
				// Modes run 1 to 6 in row order, each paired with one record code, so a history
				// screen always gets a matched mode and code; a change to one must keep the pair
				// in step.
				showHistory(TemperatureHistory.class, 1, DailyRecordActivity.TEMPERATURE);
				break;
			case R.id.ll_my_data_test_paper:
				showHistory(TestPaperRecordHistory.class, 2, DailyRecordActivity.OVULATORY);
				break;
			case R.id.ll_my_data_ultrasonic:
				showHistory(BUltraRecordHistory.class, 3, DailyRecordActivity.ULTRASONIC);
				break;
			case R.id.ll_my_data_white:
				showHistory(WhiteRecordHistory.class, 4, DailyRecordActivity.WHITE);
				break;
			case R.id.ll_my_data_daily:
				showHistory(DailyRecordHistory.class, 5, DailyRecordActivity.DAILY);
				break;
			case R.id.ll_my_data_doctor_advice:
				showHistory(DoctorAdviceHistory.class, 6, DailyRecordActivity.DOCTOR_ADVICE);
				break;
			case R.id.ll_my_data_treatment:
				// Treatment records get no mode or code extras.
				startActivity(new Intent(this, EventsDirActivity.class));
				break;

			// Any other view id does nothing.
			default:
				break;
		}
	}

	/**
	 * mode goes as an int extra and code as a String extra.
	 */
	private void showHistory(Class<?> cls, int mode, String code) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("mode", mode);
		intent.putExtra("code", code);
		startActivity(intent);
	}
}
