/*
 * Records one IVF treatment event as a treatment-history record with four content entries: a
 * method chosen from eight radio buttons, the event time from timeTv, and egg and embryo counts
 * from two text fields. The entries are typed "string", "date" and "number" and keyed by the
 * IVFMETHOD, IVFFTIME, IVFEGG and IVFEMBRYO codes. onCreate binds the views and method codes, then
 * initContent labels the buttons and, for an existing record, shows the local copy before fetching
 * the server copy. showData fills historyRecord, head and the four content fields, which save
 * either updates in place or creates before saving locally and uploading. onStop cancels any fetch
 * still pending.
 */
package com.norrivo.app.activity.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreatmentIVFActivity extends TreatmentEventActivity {
	/**
	 * Codes for the four content entries; showData uses them to sort a loaded record's entries
	 * into the matching fields.
	 */
	public static final String IVFMETHOD = "ivfmethod", IVFFTIME = "ivftime",
			IVFEGG = "ivfegg", IVFEMBRYO = "ivfembryo";

	/**
	 * Tag for the fetch request so that onStop can cancel it by the same tag.
	 */
	private static final String GET_TREATMENT_IVF = "gettreatmentivf";

	private RadioGroup methodRg;
	private EditText eggEditText, embryoEditText;

	/**
	 * methodRbId is the id of the last clicked button, kept for the uncheck toggle;
	 * methodCheckIndex is a position 0-7 in methodCodes, with -1 meaning nothing is checked.
	 */
	private int methodRbId = -1, methodCheckIndex = -1;
	private TreatmentHistoryHead head;

	private TreatmentHistoryRecord historyRecord;
	/**
	 * One content object per field, filled by showData and reused by save so that existing entries
	 * are updated rather than duplicated.
	 */
	private TreatmentHistoryContent methodContent, timeContent, eggContent,
			embryoContent;
	/**
	 * Codes in the same order as the radio buttons, so index i is the stored value for the i-th
	 * button.
	 */
	String[] methodCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assist_event_ivf);
		methodRg = (RadioGroup) findViewById(R.id.task_init_menses_regular);
		eggEditText = (EditText) findViewById(R.id.assist_event_ivf_egg);
		embryoEditText = (EditText) findViewById(R.id.assist_event_ivf_embryo);
		methodCodes = getResources().getStringArray(
				R.array.assist_event_ivf_method_code);

		initSuperView();
		initContent();

	}

	@Override
	public boolean hasUnSave() {
		return true;
	}

	@Override
	public boolean save() {
		// An empty string is stored as the method when no button is checked.
		String value = "";
		getMethodRgCheckedIndex();
		if (methodCheckIndex > -1) {
			value = methodCodes[methodCheckIndex];

		}
		// All entries created in the new-record branch share this one timestamp.
		String now = DateUtil.formatFullDate(new Date());
		if (historyRecord == null) {

			if (head == null) {
				head = saveTreatmentHead(now);
			}

			if (methodContent == null) {
				// The last argument is the value type: "string" for the method, "date" for the
				// time and "number" for both counts.
				methodContent = saveTreatmentContent(now, IVFMETHOD, value,
						"string");
			}

			if (timeContent == null) {
				timeContent = saveTreatmentContent(now, IVFFTIME, timeTv
						.getText().toString(), "date");
			}

			if (eggContent == null) {
				// The text is stored as typed, so an empty field gives an empty string.
				eggContent = saveTreatmentContent(now, IVFEGG, eggEditText
						.getText().toString(), "number");
			}

			if (embryoContent == null) {
				embryoContent = saveTreatmentContent(now, IVFEMBRYO,
						embryoEditText.getText().toString(), "number");
			}

			// Entries are added in the order method, time, egg, embryo; showData reads them back
			// by code, not by position.
			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(methodContent);
			contents.add(timeContent);
			contents.add(eggContent);
			contents.add(embryoContent);
			historyRecord = new TreatmentHistoryRecord(head, contents);

		} else {
			// Existing record: each entry is updated in place when it was loaded and created
			// otherwise, and the time entry gets the same timeTv text as the head.
			head.setRecordtime(timeTv.getText().toString());
			head.setUpdatetime(DateUtil.formatFullDate(new Date()));

			if (methodContent != null) {
				methodContent.setValue(value);
				methodContent.setUpdatetime(DateUtil.formatFullDate(new Date()));
			} else {
				methodContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), IVFMETHOD, value, "string");
			}

			if (timeContent != null) {
				timeContent.setValue(timeTv.getText().toString());
				timeContent.setUpdatetime(DateUtil.formatFullDate(new Date()));
			} else {
				timeContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), IVFFTIME, timeTv.getText().toString(), "date");
			}

			if (eggContent != null) {
				eggContent.setValue(eggEditText.getText().toString());
				eggContent.setUpdatetime(DateUtil.formatFullDate(new Date()));

			} else {
				eggContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), IVFEGG, eggEditText.getText().toString(), "number");
			}

			if (embryoContent != null) {
				embryoContent.setValue(embryoEditText.getText().toString());
				embryoContent.setUpdatetime(DateUtil.formatFullDate(new Date()));

			} else {
				embryoContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), IVFEMBRYO, embryoEditText.getText().toString(), "number");
			}
			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(methodContent);
			contents.add(timeContent);
			contents.add(eggContent);
			contents.add(embryoContent);
			// head is a separate object rebuilt in showData, so it must be set back on the record
			// before saving.
			historyRecord.setTreatmentHistoryHead(head);
			historyRecord.setValues(contents);

		}
		// Saved locally first, then uploaded.
		saveLocalData(historyRecord);
		uploadTreatmentHistoryRecord(historyRecord);
		return true;
	}

	private void initContent() {

		String[] methods = getResources().getStringArray(
				R.array.assist_event_ivf_method);
		// Buttons are labelled by position, so the label array needs an entry for every child of
		// the group.
		for (int i = 0; i < methodRg.getChildCount(); i++) {
			RadioButton rb = (RadioButton) methodRg.getChildAt(i);
			rb.setOnClickListener(this);
			rb.setText(methods[i]);
		}
		// A brief passed under "value" identifies an existing record; without it the form starts
		// blank.
		Serializable obj = getIntent().getSerializableExtra("value");
		TreatmentHistoryBrief treatmentHistoryBrief = (TreatmentHistoryBrief) obj;
		if (treatmentHistoryBrief != null) {
			// The local copy is shown at once, and the server copy replaces it when the response
			// arrives.
			showData(this.getLocalData(treatmentHistoryBrief.getUuid()));
			GsonRequest<ResponseEntity<TreatmentHistoryRecord>> request = new GsonRequest<ResponseEntity<TreatmentHistoryRecord>>(
					Method.GET, WebParams.GET_TREATMENT + "/"
							+ treatmentHistoryBrief.getUuid(),
					new TypeToken<ResponseEntity<TreatmentHistoryRecord>>() {
					}.getType(), null, null,
					new Response.Listener<ResponseEntity<TreatmentHistoryRecord>>() {

						@Override
						public void onResponse(
								ResponseEntity<TreatmentHistoryRecord> response) {
							// Status 0 counts as success; the server record is shown and also
							// written to local storage.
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
			AppContext.getInstance().addRequest(request, GET_TREATMENT_IVF);

		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.assist_event_method_rb0:
		case R.id.assist_event_method_rb1:
		case R.id.assist_event_method_rb2:
		case R.id.assist_event_method_rb3:
		case R.id.assist_event_method_rb4:
		case R.id.assist_event_method_rb5:
		case R.id.assist_event_method_rb6:
		case R.id.assist_event_method_rb7:
			// clicking the already checked button unchecks it and disables saving
			if (methodRbId == view.getId()) {
				methodRg.clearCheck();
				methodRbId = -1;
				saveBtn.setEnabled(false);
			} else {
				methodRbId = view.getId();
				saveBtn.setEnabled(true);
			}
			break;
		}
	}

	private void getMethodRgCheckedIndex() {
		// Turns the checked button id into a position, e.g. rb5 gives 5, so save stores
		// methodCodes[5].
		switch (methodRg.getCheckedRadioButtonId()) {
		case R.id.assist_event_method_rb0:
			methodCheckIndex = 0;
			break;
		case R.id.assist_event_method_rb1:
			methodCheckIndex = 1;
			break;
		case R.id.assist_event_method_rb2:
			methodCheckIndex = 2;
			break;
		case R.id.assist_event_method_rb3:
			methodCheckIndex = 3;
			break;
		case R.id.assist_event_method_rb4:
			methodCheckIndex = 4;
			break;
		case R.id.assist_event_method_rb5:
			methodCheckIndex = 5;
			break;
		case R.id.assist_event_method_rb6:
			methodCheckIndex = 6;
			break;
		case R.id.assist_event_method_rb7:
			methodCheckIndex = 7;
			break;
		default:
			methodCheckIndex = -1;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the pending fetch by its tag so its response is not delivered after the screen
		// stops.
		AppContext.getInstance().cancelRequest(GET_TREATMENT_IVF);
	}

	private void showData(TreatmentHistoryRecord treatmentHistoryRecord) {
		if (treatmentHistoryRecord != null) {
			this.historyRecord = treatmentHistoryRecord;

			// head is rebuilt from the record's own fields so that save can update its times.
			head = new TreatmentHistoryHead(historyRecord.getUuid(),
					historyRecord.getUserid(), historyRecord.getCode(),
					historyRecord.getCreatetime(),
					historyRecord.getUpdatetime(),
					historyRecord.getRecordtime(),
					historyRecord.getDeletestate());
			timeTv.setText(head.getRecordtime());

			List<TreatmentHistoryContent> contents = historyRecord.getValues();
			if (contents != null) {
				// Each entry goes to its field by code, and any code other than the first three
				// lands in embryoContent.
				for (int i = 0; i < contents.size(); i++) {
					if (contents.get(i).getCode().equals(IVFMETHOD)) {
						methodContent = contents.get(i);
					} else if (contents.get(i).getCode().equals(IVFFTIME)) {
						timeContent = contents.get(i);
					} else if (contents.get(i).getCode().equals(IVFEGG)) {
						eggContent = contents.get(i);
					} else {
						embryoContent = contents.get(i);
					}
				}

				// Finds the stored method's position, e.g. a value equal to methodCodes[6] checks
				// the seventh button.
				for (int i = 0; i < methodCodes.length; i++) {
					if (methodCodes[i].equals(methodContent.getValue())) {
						methodCheckIndex = i;
						break;
					}
				}

				if (methodCheckIndex > -1)
					((RadioButton) methodRg.getChildAt(methodCheckIndex))
							.setChecked(true);

				// The count fields show the stored text as it is.
				eggEditText.setText(eggContent.getValue());

				embryoEditText.setText(embryoContent.getValue());

				// Saving is enabled once a record with a content list has been shown.
				saveBtn.setEnabled(true);
			}
		}

	}
}
