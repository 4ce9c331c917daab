/*
 * Shows and saves a medication treatment event made of two single-choice answers, a method and a
 * result, each stored as a TreatmentHistoryContent under the MEDMETHOD or MEDRESULT code. On
 * create it labels the two radio groups from string arrays. When the intent carries a brief, it
 * first shows the locally stored record and then asks the server for it; a status 0 reply is shown
 * and also stored locally. showData fills historyRecord, head and both contents, and save reuses
 * these fields, so once a record has been shown save updates it instead of creating a new one.
 * Save turns the checked radio ids into indexes into parallel code arrays, writes the record
 * locally and then uploads it.
 */
package com.norrivo.app.activity.assist;

import android.os.Bundle;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreatmentMedOvuActivity extends TreatmentEventActivity {

	/**
	 * Content codes; showData treats any content whose code is not MEDMETHOD as the result.
	 */
	public static final String MEDMETHOD = "medmethod",
							MEDRESULT = "medresult";
	/**
	 * Volley request tag, shared by the fetch in initContent and the cancel in onStop.
	 */
	private static final String GET_TREATMENT_MED = "gettreatmentmed";
	private RadioGroup methodRg,resultRg;
	/**
	 * Parallel to the radio buttons: the button at index i in a group stands for code i.
	 */
	String[] methodCodes,resultCodes;
	/**
	 * Set by the getXxxCheckedIndex methods and by showData; -1 means nothing is checked.
	 */
	private int methodCheckIndex,resultCheckIndex;
	private TreatmentHistoryHead head;
	/**
	 * Null until showData receives a record; this null check picks the create or update branch in
	 * save.
	 */
	private TreatmentHistoryRecord historyRecord;
	private TreatmentHistoryContent resultContent,methodContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assist_event_medovu);
		methodRg = (RadioGroup) findViewById(R.id.task_init_menses_regular);
		resultRg = (RadioGroup) findViewById(R.id.assist_event_result);
		methodCodes = getResources().getStringArray(R.array.assist_event_med_method_code);
		resultCodes = getResources().getStringArray(R.array.assist_event_med_result_code);
		
		initSuperView();
        
		// Runs last because it can call showData, which needs the radio groups and code arrays set
		// above.
		initContent();
	}
	
	@Override
	public boolean hasUnSave() {
		// Always reports unsaved changes, whatever the form holds.
		return true;
	}

	@Override
	public boolean save() {
		// An unchecked group is saved as an empty answer, not skipped.
		String methodAnswer = "";
		String resultAnswer = "";
		// Reads the current checks into the index fields; without this save would use the indexes
		// left by showData.
		getMethodRgCheckedIndex();
		getResultRgCheckedIndex();
		if (methodCheckIndex > -1) {
			methodAnswer = methodCodes[methodCheckIndex];
		}
		if (resultCheckIndex > -1) {
			resultAnswer = resultCodes[resultCheckIndex];
		}

		// Head and contents are created only when still null, and all three share one timestamp.
		if (historyRecord == null) {// create new
			String curTime = DateUtil.formatFullDate(new Date());
			if (head == null) {
				head = saveTreatmentHead(curTime);
			}
			if (methodContent == null) {
				methodContent = saveTreatmentContent(curTime, MEDMETHOD, methodAnswer);
			}
			if (resultContent == null) {
				resultContent = saveTreatmentContent(curTime, MEDRESULT, resultAnswer);
			}
			
			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(methodContent);
			contents.add(resultContent);
			
			historyRecord = new TreatmentHistoryRecord(head, contents);
			
		} else {
			// update head
			head.setRecordtime(timeTv.getText().toString());
			// The record time is taken from the time view, so an edit made there reaches the saved
			// head.
			head.setUpdatetime(DateUtil.formatFullDate(new Date()));
			// Contents loaded by showData keep their identity and only get a new value and update
			// time.
			if (methodContent != null) {
				methodContent.setValue(methodAnswer);
				methodContent.setUpdatetime(DateUtil.formatFullDate(new Date()));
			} else {
				methodContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), MEDMETHOD, methodAnswer);
			}
			if (resultContent != null) {
				resultContent.setValue(resultAnswer);
				resultContent.setUpdatetime(DateUtil.formatFullDate(new Date()));
			} else {
				resultContent = saveTreatmentContent(DateUtil.formatFullDate(new Date()), MEDRESULT, resultAnswer);
			}
			
			// The contents list is rebuilt on every save; a code the record came back without gets
			// a new content.
			historyRecord.setTreatmentHistoryHead(head);
			List<TreatmentHistoryContent> contents = new ArrayList<TreatmentHistoryContent>();
			contents.add(methodContent);
			contents.add(resultContent);
			historyRecord.setValues(contents);
			
		}
		// 1. save local data
		saveLocalData(historyRecord);
		// 2. upload data
		uploadTreatmentHistoryRecord(historyRecord);
		// Returns true once the local save and upload call have been made; the upload's outcome is
		// not awaited.
		return true;
	}
	
	/**
	 * Each label array needs at least as many entries as its group has buttons, or the label loop
	 * fails with an index error.
	 */
	private void initContent(){
		
		String[] methods = getResources().getStringArray(R.array.assist_event_med_method);
		for(int i = 0 ; i < methodRg.getChildCount() ; i++){
			RadioButton rb = (RadioButton) methodRg.getChildAt(i);
			// Button clicks go to this activity's inherited onClick.
			rb.setOnClickListener(this);
			rb.setText(methods[i]);
		}
		String[] results = getResources().getStringArray(R.array.assist_event_med_result);
		for(int i = 0 ; i < resultRg.getChildCount() ; i++){
			RadioButton rb = (RadioButton) resultRg.getChildAt(i);
			rb.setOnClickListener(this);
			rb.setText(results[i]);
		}
		
		// Without a "value" brief the form starts empty and the first save creates a new record.
		TreatmentHistoryBrief brief = (TreatmentHistoryBrief)getIntent().getSerializableExtra("value");
		if(brief != null){
			// The local copy fills the form at once; a later server reply replaces it through
			// showData.
			showData(getLocalData(brief.getUuid()));
			GsonRequest<ResponseEntity<TreatmentHistoryRecord>> request = new GsonRequest<ResponseEntity<TreatmentHistoryRecord>>(Request.Method.GET,
					WebParams.GET_TREATMENT+"/"+brief.getUuid(), 
					new TypeToken<ResponseEntity<TreatmentHistoryRecord>>(){}.getType(),
					null, null, 
					new Response.Listener<ResponseEntity<TreatmentHistoryRecord>>() {

						@Override
						public void onResponse(ResponseEntity<TreatmentHistoryRecord> reponse) {
							// Only status 0 counts as success; other statuses and request errors
							// leave the local data showing.
							if (reponse != null && reponse.getStatus() == 0) {
								showData(reponse.getContent());
								saveLocalData(reponse.getContent());
							}
							
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					});
			// Tagged so onStop can cancel it and its listener is not run after the activity stops.
			AppContext.getInstance().addRequest(request, GET_TREATMENT_MED);
		}
		
	}

	/**
	 * Six buttons map to indexes 0 to 5; with nothing checked the id is -1 and the default gives
	 * -1.
	 */
	private void getMethodRgCheckedIndex() {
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
		default:
			methodCheckIndex = -1;
		}
	}
	
	private void getResultRgCheckedIndex() {
		switch (resultRg.getCheckedRadioButtonId()) {
		case R.id.assist_event_result_rb0:
			resultCheckIndex = 0;
			break;
		case R.id.assist_event_result_rb1:
			resultCheckIndex = 1;
			break;
		case R.id.assist_event_result_rb2:
			resultCheckIndex = 2;
			break;
		case R.id.assist_event_result_rb3:
			resultCheckIndex = 3;
			break;
		case R.id.assist_event_result_rb4:
			resultCheckIndex = 4;
			break;
		case R.id.assist_event_result_rb5:
			resultCheckIndex = 5;
			break;
		default:
			resultCheckIndex = -1;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels a fetch still in flight so its response is not delivered once the activity is
		// stopped.
		AppContext.getInstance().cancelRequest(GET_TREATMENT_MED);
	}
	
	/**
	 * show history data
	 * @param record
	 */
	private void showData(TreatmentHistoryRecord record){
		// A null record, such as a missing local copy, leaves the form unchanged.
		if (record != null) {
			historyRecord = record;
			// The head is a new object built from the record's fields; save changes it and then
			// sets it back on the record.
			head = new TreatmentHistoryHead(historyRecord.getUuid(), 
						historyRecord.getUserid(), 
						historyRecord.getCode(), 
						historyRecord.getCreatetime(), 
						historyRecord.getUpdatetime(), 
						historyRecord.getRecordtime(), 
						historyRecord.getDeletestate());
			
			timeTv.setText(head.getRecordtime());
			
			List<TreatmentHistoryContent> contents = historyRecord.getValues();
			// With a null contents list the answers and radio checks stay as they were and the
			// save button is not enabled here.
			if(contents != null){
				for(int i = 0 ; i < contents.size() ; i++){
					// If several contents have non-method codes, the last one becomes
					// resultContent.
					if(contents.get(i).getCode().equals(MEDMETHOD)){
						methodContent = contents.get(i);
					}
					else{
						resultContent = contents.get(i);
					}
				}
				
				// If a stored value is missing or matches no code, the index is -1 and the group
				// is left with nothing checked.
				methodCheckIndex = -1;
				resultCheckIndex = -1;
				for(int i = 0 ; i < methodCodes.length ; i++){
					if(methodContent != null && methodCodes[i].equals(methodContent.getValue())){
						methodCheckIndex = i;
						break;
					}
				}
				for(int i = 0 ; i < resultCodes.length ; i++){
					if(resultContent != null && resultCodes[i].equals(resultContent.getValue())){
						resultCheckIndex = i;
						break;
					}
				}
				// Relies on child i of the group matching code i; for example a stored method
				// equal to methodCodes[2] checks the third button.
				if (methodCheckIndex > -1) {
					((RadioButton)methodRg.getChildAt(methodCheckIndex)).setChecked(true);
				} else {
					methodRg.clearCheck();
				}
				if (resultCheckIndex > -1) {
					((RadioButton)resultRg.getChildAt(resultCheckIndex)).setChecked(true);
				} else {
					resultRg.clearCheck();
				}
				// The save button is enabled only after a record with contents has been shown.
				saveBtn.setEnabled(true);
			}
		}
	}
	
}
