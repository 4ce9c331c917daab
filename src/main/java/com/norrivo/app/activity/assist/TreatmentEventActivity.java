/*
 * Shared base for treatment event editors. onCreate reads the extras and opens the local record
 * table. A subclass then sets its layout and calls initSuperView, after which timeTv and saveBtn
 * exist. Clicks route home to onBackPressed, the date row to a date picker and the save button to
 * the subclass's save. Subclasses build heads and contents with saveTreatmentHead and
 * saveTreatmentContent, store them with saveLocalData and send them with
 * uploadTreatmentHistoryRecord, whose answer comes back to execute, which closes the screen on
 * success.
 */
package com.norrivo.app.activity.assist;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.app.views.CustomDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TreatmentHistoryContent;
import com.norrivo.entity.TreatmentHistoryHead;
import com.norrivo.entity.TreatmentHistoryRecord;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.ToastHelper;
import com.garvinia.net_utils.ResponseState;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Base of the treatment event editors. It reads the "event" (title), "eventcode" and "show_time"
 * extras, owns the record date row and the save button, builds new heads and contents, keeps a
 * local copy of each record and uploads it. A subclass sets its layout, which must hold the date
 * row and the save button, then calls initSuperView.
 */
public abstract class TreatmentEventActivity extends GeneralActivity implements View.OnClickListener,
		UploadDataTask.ExecuteListener {

	protected String event;
	protected String eventCode;
	/**
	 * Whether the date row is shown; true when the extra is missing.
	 */
	private boolean showTime;
	/**
	 * The record date, "yyyy-MM-dd"; it becomes the head's record time on save.
	 */
	protected TextView timeTv;
	protected Button saveBtn;
	/**
	 * Stays null if getDao throws; the error is only logged.
	 */
	private Dao<TreatmentHistoryRecord, Integer> recordDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		event = getIntent().getStringExtra("event");
		eventCode = getIntent().getStringExtra("eventcode");
		showTime = getIntent().getBooleanExtra("show_time", true);
		try {
			recordDao = DatabaseHelper.getInstance(this).getDao(TreatmentHistoryRecord.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the title bar, the date row (today until a record is shown) and the save button.
	 */
	protected void initSuperView() {
		setBack();
		setTitle(event);
		// The home view acts like the back key, so it too asks before leaving unsaved input.
		findViewById(R.id.home).setOnClickListener(this);

		timeTv = (TextView) findViewById(R.id.assist_event_time);
		timeTv.setText(DateUtil.formatDate(new Date()));
		timeTv.setOnClickListener(this);
		// Hidden or not, the row keeps today's date, which still becomes the record time of a new
		// head.
		if (!showTime) {
			findViewById(R.id.ll_assist_event_time).setVisibility(View.GONE);
		}

		saveBtn = (Button) findViewById(R.id.assist_event_save);
		saveBtn.setOnClickListener(this);
	}

	/**
	 * Whether leaving now would lose the user's input; then leaving asks first.
	 */
	public abstract boolean hasUnSave();

	/**
	 * Saves the record locally and uploads it; the screen closes once the server accepts it.
	 */
	public abstract boolean save();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			onBackPressed();
			break;
		case R.id.assist_event_time:
			showDatePicker();
			break;
		case R.id.assist_event_save:
			save();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Without unsaved input the screen leaves at once; otherwise a dialog offers to save or to
		// leave.
		if (!hasUnSave()) {
			super.onBackPressed();
			return;
		}
		CustomDialog dialog = CustomDialog.newInstance("提示", "记录还未保存，是否保存？", "保存", "不保存");
		dialog.setmListener(new CustomDialog.CustomDialogListener() {
			@Override
			public void onDialogPositiveClick(DialogFragment dialogFragment) {
				dialogFragment.dismiss();
				// Unlike the negative button, this path does not call finish here; closing is left
				// to the upload's answer in execute.
				save();
			}

			@Override
			public void onDialogNegativeClick(DialogFragment dialogFragment) {
				dialogFragment.dismiss();
				finish();
			}
		});
		dialog.show(getSupportFragmentManager(), "treatment_unsave_dialog");
	}

	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		// The picker opens on the date now shown in timeTv.
		calendar.setTime(DateUtil.parseDate(timeTv.getText().toString()));
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// monthOfYear is 0-based like Calendar's month, so it is passed unchanged; March
				// arrives as 2.
				picked.set(year, monthOfYear, dayOfMonth);
				timeTv.setText(DateUtil.formatDate(picked.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * A new head for this event: a fresh uuid, the logged-in patient, the event code, created and
	 * updated at time, recorded on the shown date.
	 */
	protected TreatmentHistoryHead saveTreatmentHead(String time) {
		// timeTv is read when the head is built, so a new head records the date shown at that
		// save; deletestate starts at 0.
		return new TreatmentHistoryHead(UUID.randomUUID().toString(),
				"" + AppContext.getUser_2().getPatientid(), eventCode, time, time,
				timeTv.getText().toString(), 0);
	}

	/**
	 * A new text content.
	 */
	protected TreatmentHistoryContent saveTreatmentContent(String time, String code, String value) {
		return saveTreatmentContent(time, code, value, "string");
	}

	/**
	 * A new content of the given type ("string", "number", "date" or "file"); a file content also
	 * keeps value as its local file.
	 */
	protected TreatmentHistoryContent saveTreatmentContent(String time, String code, String value, String type) {
		TreatmentHistoryContent content = new TreatmentHistoryContent();
		content.setCode(code);
		content.setValue(value);
		content.setType(type);
		content.setCreatetime(time);
		content.setUpdatetime(time);
		content.setDeletestate(0);
		if ("file".equals(type)) {
			content.setLocalFile(value);
		}
		return content;
	}

	/**
	 * Replaces the local copy of the record with the same uuid.
	 */
	protected void saveLocalData(TreatmentHistoryRecord record) {
		if (record == null) {
			return;
		}
		try {
			// The old row is deleted before the new one is created, so a record saved twice leaves
			// one row for its uuid.
			DeleteBuilder<TreatmentHistoryRecord, Integer> deleteBuilder = recordDao.deleteBuilder();
			deleteBuilder.where().eq("uuid", record.getUuid());
			deleteBuilder.delete();
			recordDao.create(record);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The local copy of the record, or null when there is none.
	 */
	protected TreatmentHistoryRecord getLocalData(String uuid) {
		try {
			return recordDao.queryBuilder().where().eq("uuid", uuid).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after an SQLException, so to callers an error looks the same as a missing
		// copy.
		return null;
	}

	protected void uploadTreatmentHistoryRecord(TreatmentHistoryRecord record) {
		// Runs the upload in the background; its answer comes back to execute in this activity.
		new UploadDataTask<TreatmentHistoryRecord>(record, this).execute(WebParams.UPLOAD_TREATMENT_HISTORY_RECORD);
	}

	@Override
	public void execute(ResponseState result) {
		// Status 0 is the only accepted answer; a null result counts as failure and the screen
		// stays open for another try.
		if (result != null && result.getStatus() == 0) {
			ToastHelper.show(this, "保存成功");
			setResult(RESULT_OK);
			finish();
		} else {
			ToastHelper.show(this, "保存失败！");
		}
	}
}
