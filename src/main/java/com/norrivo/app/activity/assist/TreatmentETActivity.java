/*
 * Edits an embryo transfer treatment record made of a head and one "etembryo" number content.
 * onCreate sets the layout and lets the base class wire the date row and save button. When a brief
 * is passed, it then shows the local copy at once and requests the server copy, which replaces the
 * shown data and the local copy when it answers. save builds a new head and content the first
 * time, or updates the held ones once a record is shown or saved. It then hands the record to the
 * base class to store locally and upload.
 */
package com.norrivo.app.activity.assist;

import android.os.Bundle;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TreatmentHistoryBrief;
import com.norrivo.entity.TreatmentHistoryContent;
import com.norrivo.entity.TreatmentHistoryHead;
import com.norrivo.entity.TreatmentHistoryRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.GsonRequest;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Editor for an embryo transfer (ET) event: the record date is the transfer day and one content
 * holds the number of embryos transferred.
 */
public class TreatmentETActivity extends TreatmentEventActivity {

	/**
	 * Content code of the embryo count, matched when a loaded record's contents are searched.
	 */
	public static final String ETEMBRYO = "etembryo";

	private static final String GET_TREATMENT_ET = "gettreatmentet";

	private EditText embryoEditText;

	private TreatmentHistoryRecord historyRecord;
	private TreatmentHistoryHead head;
	private TreatmentHistoryContent embryoContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initSuperView, which looks up the date row and the save
		// button in it.
		setContentView(R.layout.activity_assist_event_et);
		embryoEditText = (EditText) findViewById(R.id.assist_event_et_embryo);

		initSuperView();
		initContent();
	}

	@Override
	public boolean hasUnSave() {
		// Always true, so leaving this screen always asks whether to save.
		return true;
	}

	@Override
	public boolean save() {
		String value = embryoEditText.getText().toString();
		// As in the other editors, a record without a loaded copy gets its head and content once,
		// so saving again takes the update branch.
		if (historyRecord == null) {
			String now = DateUtil.formatFullDate(new Date());
			if (head == null) {
				head = saveTreatmentHead(now);
			}

			if (embryoContent == null) {
				// The field text is stored as typed, an empty field included, with type "number".
				embryoContent = saveTreatmentContent(now, ETEMBRYO, value, "number");
			}

			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(embryoContent);
			historyRecord = new TreatmentHistoryRecord(head, contents);
		} else {
			// The shown date becomes the record time, as it does for a new head in
			// saveTreatmentHead.
			head.setRecordtime(timeTv.getText().toString());
			head.setUpdatetime(DateUtil.formatFullDate(new Date()));

			if (embryoContent != null) {
				embryoContent.setValue(value);
				embryoContent.setUpdatetime(DateUtil.formatFullDate(new Date()));
			} else {
				// A loaded record without an etembryo content gets a new one here.
				embryoContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), ETEMBRYO, value, "number");
			}

			historyRecord.setTreatmentHistoryHead(head);

			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(embryoContent);
			historyRecord.setValues(contents);
		}
		// Stored locally before the upload answers, so the local copy holds the edit even when the
		// upload fails.
		saveLocalData(historyRecord);
		uploadTreatmentHistoryRecord(historyRecord);
		return true;
	}

	private void initContent() {
		// Without a "value" extra this is a new record and nothing is loaded.
		TreatmentHistoryBrief brief = (TreatmentHistoryBrief) getIntent().getSerializableExtra("value");
		if (brief != null) {
			// Shows the local copy at once; getLocalData gives null when there is none, and
			// showData then does nothing.
			showData(getLocalData(brief.getUuid()));
			GsonRequest<ResponseEntity<TreatmentHistoryRecord>> request = new GsonRequest<ResponseEntity<TreatmentHistoryRecord>>(
					Method.GET, WebParams.GET_TREATMENT + "/" + brief.getUuid(),
					new TypeToken<ResponseEntity<TreatmentHistoryRecord>>() {
					}.getType(), null, null,
					new Response.Listener<ResponseEntity<TreatmentHistoryRecord>>() {

						@Override
						public void onResponse(ResponseEntity<TreatmentHistoryRecord> response) {
							// A status 0 answer with null content shows nothing, and saveLocalData
							// returns on null.
							if (response != null && response.getStatus() == 0) {
								showData(response.getContent());
								saveLocalData(response.getContent());
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			AppContext.getInstance().addRequest(request, GET_TREATMENT_ET);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppContext.getInstance().cancelRequest(GET_TREATMENT_ET);
	}

	private void showData(TreatmentHistoryRecord treatmentHistoryRecord) {
		if (treatmentHistoryRecord != null) {
			this.historyRecord = treatmentHistoryRecord;

			// The head is rebuilt from the record's own fields, in the same order
			// saveTreatmentHead uses, so save can change its times and set it back on the record.
			head = new TreatmentHistoryHead(historyRecord.getUuid(),
					historyRecord.getUserid(), historyRecord.getCode(),
					historyRecord.getCreatetime(),
					historyRecord.getUpdatetime(),
					historyRecord.getRecordtime(),
					historyRecord.getDeletestate());
			timeTv.setText(head.getRecordtime());

			// The local copy keeps no contents; only the server copy fills the field.
			List<TreatmentHistoryContent> contents = historyRecord.getValues();
			if (contents != null) {
				for (int i = 0; i < contents.size(); i++) {
					// If several contents have this code, the last one is kept.
					if (contents.get(i).getCode().equals(ETEMBRYO)) {
						embryoContent = contents.get(i);
					}
				}
				if (embryoContent != null) {
					embryoEditText.setText(embryoContent.getValue());
				}
				// The button is turned on only here, when the shown record has a contents list.
				saveBtn.setEnabled(true);
			}
		}
	}
}
