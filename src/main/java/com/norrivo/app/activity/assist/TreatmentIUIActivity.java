/*
 * Records the result of one IUI treatment event as a treatment-history record, picked from a group
 * of five radio buttons and stored as a single content entry under IUIRESULT. onCreate loads the
 * result codes, then initContent labels the buttons and, when an existing record is passed in,
 * shows the local copy and fetches the server copy. showData fills historyRecord, head and
 * resultContent, and save later reuses them to update that record or builds a new one. save then
 * stores the record locally and uploads it, and onStop cancels any fetch still pending.
 */
package com.norrivo.app.activity.assist;

import android.os.Bundle;
import android.view.View;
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

public class TreatmentIUIActivity extends TreatmentEventActivity {

	/**
	 * Code given to the single content entry that save creates.
	 */
	public static final String IUIRESULT = "iuiresult";

	/**
	 * Tag for the fetch request so that onStop can cancel it by the same tag.
	 */
	private static final String GET_TREATMENT_IUI = "gettreatmentiui";

	private RadioGroup resultRg;

	/**
	 * resultRbId is the id of the last clicked button, kept so a second click can uncheck it;
	 * resultIndex is a position 0-4 in resultCodes, with -1 meaning nothing is checked.
	 */
	private int resultRbId = -1, resultIndex = -1;

	/**
	 * A null historyRecord means save must build a new record; showData sets it when a stored
	 * record is loaded.
	 */
	private TreatmentHistoryRecord historyRecord;
	private TreatmentHistoryHead head;
	private TreatmentHistoryContent resultContent;

	/**
	 * Codes in the same order as the radio buttons, so the code at index i is the stored value for
	 * the i-th button.
	 */
	String[] resultCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assist_event_iui);
		resultRg = (RadioGroup) findViewById(R.id.assist_event_result);

		// Loaded before initContent because showData compares the stored value against these
		// codes.
		resultCodes = getResources().getStringArray(
				R.array.assist_event_iui_result_code);

		initSuperView();
		initContent();

	}

	@Override
	public boolean hasUnSave() {
		return true;
	}

	@Override
	public boolean save() {
		// An empty string is stored when no button is checked.
		String value = "";
		getResultRgCheckedIndex();
		if (resultIndex > -1) {
			value = resultCodes[resultIndex];
		}
		// For a new record, head and content share one timestamp, and each is created only if not
		// already present.
		if (historyRecord == null) {
			String now = DateUtil.formatFullDate(new Date());
			if (head == null) {
				head = saveTreatmentHead(now);
			}

			if (resultContent == null) {
				resultContent = saveTreatmentContent(now, IUIRESULT, value);
			}

			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(resultContent);
			historyRecord = new TreatmentHistoryRecord(head, contents);
		} else {
			// Existing record: the record time comes from timeTv and the update time is now.
			head.setRecordtime(timeTv.getText().toString());
			head.setUpdatetime(DateUtil.formatFullDate(new Date()));

			if (resultContent != null) {
				resultContent.setValue(value);
				resultContent.setUpdatetime(DateUtil
						.formatFullDate(new Date()));
			} else {
				resultContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), IUIRESULT, value);
			}

			historyRecord.setTreatmentHistoryHead(head);

			// The content list is rebuilt with the single result entry and replaces the record's
			// values.
			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(resultContent);
			historyRecord.setValues(contents);

		}
		saveLocalData(historyRecord);
		uploadTreatmentHistoryRecord(historyRecord);
		return true;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.assist_event_result_rb0:
		case R.id.assist_event_result_rb1:
		case R.id.assist_event_result_rb2:
		case R.id.assist_event_result_rb3:
		case R.id.assist_event_result_rb4:
			// clicking the already checked button unchecks it
			if (resultRbId == view.getId()) {
				resultRg.clearCheck();
				resultRbId = -1;
			} else {
				resultRbId = view.getId();
			}
			break;
		}
	}

	private void initContent() {

		String[] results = getResources().getStringArray(
				R.array.assist_event_iui_result);
		// Each child must be a RadioButton, and the label array must have at least as many entries
		// as there are children.
		for (int i = 0; i < resultRg.getChildCount(); i++) {
			RadioButton rb = (RadioButton) resultRg.getChildAt(i);
			rb.setOnClickListener(this);
			rb.setText(results[i]);
		}

		// A brief passed under "value" identifies an existing record; without it the form starts
		// blank for a new record.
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
			AppContext.getInstance().addRequest(request, GET_TREATMENT_IUI);
		}
	}

	/**
	 * Turns the checked button id into a position, e.g. rb2 gives 2, so save stores
	 * resultCodes[2].
	 */
	private void getResultRgCheckedIndex() {
		switch (resultRg.getCheckedRadioButtonId()) {
		case R.id.assist_event_result_rb0:
			resultIndex = 0;
			break;
		case R.id.assist_event_result_rb1:
			resultIndex = 1;
			break;
		case R.id.assist_event_result_rb2:
			resultIndex = 2;
			break;
		case R.id.assist_event_result_rb3:
			resultIndex = 3;
			break;
		case R.id.assist_event_result_rb4:
			resultIndex = 4;
			break;
		default:
			resultIndex = -1;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppContext.getInstance().cancelRequest(GET_TREATMENT_IUI);
	}

	private void showData(TreatmentHistoryRecord treatmentHistoryRecord) {
		if (treatmentHistoryRecord != null) {
			this.historyRecord = treatmentHistoryRecord;

			// head is rebuilt from the record's own fields so that save can update its times and
			// reassign it to the record.
			head = new TreatmentHistoryHead(historyRecord.getUuid(),
					historyRecord.getUserid(), historyRecord.getCode(),
					historyRecord.getCreatetime(),
					historyRecord.getUpdatetime(),
					historyRecord.getRecordtime(),
					historyRecord.getDeletestate());
			timeTv.setText(head.getRecordtime());

			List<TreatmentHistoryContent> contents = historyRecord.getValues();
			if (contents != null) {
				// Only the first content entry is read as the result.
				if (!contents.isEmpty())
					resultContent = contents.get(0);

				// Finds the stored code's position, e.g. a value equal to resultCodes[3] checks
				// the fourth button.
				for (int i = 0; i < resultCodes.length; i++) {
					if (resultContent != null
							&& resultContent.getValue().equals(resultCodes[i])) {
						resultIndex = i;
						break;
					}
				}
				if (resultIndex > -1)
					((RadioButton) resultRg.getChildAt(resultIndex)).setChecked(true);
				// Saving is enabled once a record with a content list has been shown.
				saveBtn.setEnabled(true);
			}
		}
	}

}
