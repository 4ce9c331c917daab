/*
 * Edits the dates of one pregnancy event and saves each non-empty date as its own record. onCreate
 * starts the list with one empty row. When a uuid is given, it also fetches that record to fill
 * the first row and enable saving. save turns the adapter's dates into records, giving the loaded
 * record the first date and stable uuids to the rest, and starts one upload per record. execute
 * counts the answers down and closes the screen only when every upload of that save was accepted.
 */
package com.norrivo.app.activity.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.adapters.PregnancyAdapter;
import com.norrivo.app.asynctask.UploadDataTask;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.PregnancyHistoryRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;
import com.garvinia.net_utils.ResponseState;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Editor of one pregnancy event (the "event" title and "eventcode" behavior extras): a list of
 * dates, each saved as one record. With a "uuid" extra the record of that uuid is loaded into the
 * first row and saving it updates that record; rows added after it become new records.
 */
public class PregnancyEventActivity extends GeneralActivity implements View.OnClickListener,
		UploadDataTask.ExecuteListener {

	/**
	 * Tag of the record fetch in the app's request queue, so onStop can cancel it.
	 */
	private static final String GET_PREGNANCY = "getpregnancy";

	private String event;
	private String eventcode;
	private String uuid;

	private PregnancyAdapter adapter;
	private Button saveBtn;
	private PregnancyHistoryRecord record;
	/**
	 * Uploads sent by the last save that have not answered yet; the screen closes when the last
	 * one is accepted.
	 */
	private int uploading;
	private boolean uploadFailed;
	/** Uuids given to the new records of earlier saves, reused in row order on a later save. */
	private final List<String> newUuids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assist_event_pregnancy);
		event = getIntent().getStringExtra("event");
		eventcode = getIntent().getStringExtra("eventcode");
		uuid = getIntent().getStringExtra("uuid");
		setBack();
		setTitle(event);

		List<String> dates = new ArrayList<String>();
		// One empty row to pick the first date in; a loaded record's time replaces it.
		dates.add("");
		adapter = new PregnancyAdapter(this, dates, eventcode);
		((ListView) findViewById(R.id.assist_event_pregnancy_list)).setAdapter(adapter);
		findViewById(R.id.assist_event_pregnancy_add).setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.assist_event_save);
		saveBtn.setOnClickListener(this);
		// Off until a date exists; the loaded record or the adapter turns it on.
		setSaveBtnEnabled(false);

		if (uuid != null) {
			getPregnancy();
		}
	}

	private void getPregnancy() {
		GsonRequest<ResponseEntity<PregnancyHistoryRecord>> request = new GsonRequest<ResponseEntity<PregnancyHistoryRecord>>(
				Request.Method.GET, WebParams.GET_PREGNANCY + "/" + uuid,
				new TypeToken<ResponseEntity<PregnancyHistoryRecord>>() {
				}.getType(), null, null,
				new Response.Listener<ResponseEntity<PregnancyHistoryRecord>>() {
					@Override
					public void onResponse(ResponseEntity<PregnancyHistoryRecord> response) {
						// Any other answer leaves the screen as for a new event, and a network
						// error changes nothing either.
						if (response != null && response.getStatus() == 0 && response.getContent() != null) {
							record = response.getContent();
							adapter.getList().set(0, record.getRecordtime());
							adapter.notifyDataSetChanged();
							setSaveBtnEnabled(true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		AppContext.getInstance().addRequest(request, GET_PREGNANCY);
	}

	/**
	 * Saving needs at least one date; the adapter calls this as dates are set and rows removed.
	 */
	public void setSaveBtnEnabled(boolean enabled) {
		saveBtn.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.assist_event_pregnancy_add:
			adapter.add("");
			break;
		case R.id.assist_event_save:
			save();
			break;
		}
	}

	private void save() {
		// Taps while uploads of an earlier save are pending are ignored, so the counter and the
		// failure flag are not reset under them.
		if (uploading > 0) {
			return;
		}
		// One timestamp shared by every record of this save.
		String now = DateUtil.formatFullDate(new Date());
		int created = 0;
		List<PregnancyHistoryRecord> records = new ArrayList<PregnancyHistoryRecord>();
		for (String date : adapter.getList()) {
			if (StringUtil.isEmpty(date)) {
				continue;
			}
			// The loaded record takes the first date; every other date is a new record.
			if (record != null && !records.contains(record)) {
				record.setRecordtime(date);
				record.setUpdatetime(now);
				records.add(record);
			} else {
				// created counts the new records in this save, and a uuid is drawn only when
				// earlier saves made fewer; saving three new dates, failing and saving again sends
				// the same three uuids, not six.
				if (created == newUuids.size()) {
					newUuids.add(UUID.randomUUID().toString());
				}
				records.add(new PregnancyHistoryRecord(newUuids.get(created++),
						"" + AppContext.getUser_2().getPatientid(), eventcode, date, now));
			}
		}
		// Set before any task starts so execute counts down from the full number; if every row is
		// empty this is 0, nothing is sent and the screen stays open.
		uploading = records.size();
		uploadFailed = false;
		for (PregnancyHistoryRecord r : records) {
			new UploadDataTask<PregnancyHistoryRecord>(r, this).execute(WebParams.UPLOAD_PREGNANCY_HISTORY_RECORD);
		}
	}

	@Override
	public void execute(ResponseState result) {
		// A failure is remembered but the count still runs to 0 first, so one save ends in one
		// toast.
		uploading--;
		if (result == null || result.getStatus() != 0) {
			uploadFailed = true;
		}
		if (uploading > 0) {
			return;
		}
		// The screen stays open with uploading at 0, so the next save sends every record again
		// under the same uuids.
		if (uploadFailed) {
			ToastHelper.show(this, "保存失败！");
		} else {
			ToastHelper.show(this, "保存成功");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the record fetch so no answer fills the list after the screen stops.
		AppContext.getInstance().cancelRequest(GET_PREGNANCY);
	}
}
