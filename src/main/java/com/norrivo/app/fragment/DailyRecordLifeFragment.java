/*
 * Records one day's life data: an emotion choice, a diary text, up to eight life-state checkboxes
 * and, on days with a queued white task, a white radio choice. onActivityCreated loads each part
 * from its table into the views and keeps the loaded rows in fields. onPause compares the views
 * with those rows and inserts, updates or deletes each part; emotion is never deleted. Life-state
 * labels depend on the user's pregnancy model, but stored values are 1-based positions in the full
 * state array, so both label sets share one stored format. A white choice also clears and adds
 * tasks through TaskHelper, using the matching check_task_lib row.
 */
package com.norrivo.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.constant.ITask;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.CheckTask;
import com.norrivo.db.table.EmotionRecord;
import com.norrivo.db.table.LifeRecord;
import com.norrivo.db.table.TaskQueue;
import com.norrivo.net.entity.TaskActionList;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.TaskHelper;
import com.jalbenia.commons.HideSoftInputListener;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.widget.FlowRadioGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyRecordLifeFragment extends Fragment {
	/**
	 * The values of the type column that separate diary rows from life-state rows in daily_record
	 * for the same date.
	 */
	public static final int LIFE_DIARY = 0, LIFE_STATE = 1;
	String date;
	RadioGroup emotionRg;
	EditText diaryEditText;
	View whiteLayout;
	FlowRadioGroup whiteRg;

	LifeRecord lifeDiaryRecord;
	LifeRecord lifeStateRecord;
	EmotionRecord emotionRecord;
	TaskActionList.TaskAction whiteTask;

	List<CheckBox> lifeStateBoxs;
	TaskHelper taskHelper;

	String[] currentLifeStates;
	String[] allLifeStates;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		date = intent.getStringExtra("date");
		if (StringUtil.isEmpty(date)) {
			date = DateUtil.formatDate(new Date());
		}
		taskHelper = new TaskHelper(getActivity());
		// The full list of states. Stored state numbers are 1-based positions in this array,
		// whichever label set is on screen.
		allLifeStates = getActivity().getResources().getStringArray(
				R.array.daily_record_state);

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_daily_record_life,
				null);
		findViews(rootView);
		return rootView;
	}

	private void findViews(View rootView) {
		whiteLayout = rootView.findViewById(R.id.daily_record_whites_layout);
		whiteRg = (FlowRadioGroup) rootView
				.findViewById(R.id.daily_record_whites);

		emotionRg = (RadioGroup) rootView
				.findViewById(R.id.daily_record_emotion);
		diaryEditText = (EditText) rootView
				.findViewById(R.id.daily_record_diary);
		diaryEditText
				.setOnFocusChangeListener(new HideSoftInputListener(
						getActivity()));

		lifeStateBoxs = new ArrayList<CheckBox>(8);
		lifeStateBoxs.add((CheckBox) rootView
				.findViewById(R.id.daily_record_state_1));
		lifeStateBoxs.add((CheckBox) rootView
				.findViewById(R.id.daily_record_state_2));
		lifeStateBoxs.add((CheckBox) rootView
				.findViewById(R.id.daily_record_state_3));
		lifeStateBoxs.add((CheckBox) rootView
				.findViewById(R.id.daily_record_state_4));
		lifeStateBoxs.add((CheckBox) rootView
				.findViewById(R.id.daily_record_state_5));
		lifeStateBoxs.add((CheckBox) rootView
				.findViewById(R.id.daily_record_state_6));
		lifeStateBoxs.add((CheckBox) rootView
				.findViewById(R.id.daily_record_state_7));
		lifeStateBoxs.add((CheckBox) rootView
				.findViewById(R.id.daily_record_state_8));

		// Pregnancy model 0 picks one label array and any other value picks the other. Labels are
		// mapped back to allLifeStates by string match.
		if (AppContext.getDbUser().getPregnancymodel() == 0) {
			currentLifeStates = getActivity().getResources().getStringArray(
					R.array.daily_record_state_self_preg);
		} else {
			currentLifeStates = getActivity().getResources().getStringArray(
					R.array.daily_record_state_help_preg);
		}

		// Labels beyond the eighth get no box.
		for (int i = 0; i < currentLifeStates.length; i++) {
			if (i < lifeStateBoxs.size()) {
				lifeStateBoxs.get(i).setText(currentLifeStates[i]);
			}
		}
		// Under model 1 the diary section is given a different title.
		if (AppContext.getDbUser().getPregnancymodel() == 1) {
			((TextView) rootView.findViewById(R.id.daily_record_diary_title))
					.setText(R.string.daily_record_medical);
		}

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each set step stores its loaded row in a field, and the matching record step in onPause
		// compares the views against that field.
		DBHelper dbHelper = AppContext.getDbHelper();
		setEmotion(dbHelper);
		setDiary(dbHelper);
		setLifeState(dbHelper);
		setWhite(dbHelper);
	}

	private void setWhite(DBHelper dbHelper) {
		// The white section is shown only when task_queue_lib has the white task starting on this
		// date. recordWhite saves nothing while the section is hidden.
		TaskQueue whiteTaskQueue = dbHelper.query("task_queue_lib",
				TaskQueue.class, "startdate=? and taskid=?", new String[] {
						date, ITask.ID_WHITE_STRING });
		if (whiteTaskQueue == null) {
			whiteLayout.setVisibility(View.GONE);
		} else {
			whiteLayout.setVisibility(View.VISIBLE);
			whiteTask = dbHelper.query("task_action_record",
					TaskActionList.TaskAction.class, "taskid=? and recorddate=?", new String[] {
					ITask.ID_WHITE_STRING, date });

			if (whiteTask != null) {
				// The component id is mapped to a child position of whiteRg, so the order of its
				// radio buttons must match getWhiteIndex.
				int index = getWhiteIndex(whiteTask.getComponentid1());
				if (index != -1) {
					((RadioButton) whiteRg.getChildAt(index)).setChecked(true);
				}
			}
		}
	}

	/**
	 * This is the reverse of getWhiteId. An id that matches no constant gives -1, and nothing is
	 * selected.
	 */
	private int getWhiteIndex(String id) {
		int result = -1;
		if (ITask.ID_WHITE_NO.equals(id)) {
			result = 0;
		} else if (ITask.ID_WHITE_WET.equals(id)) {
			result = 1;
		} else if (ITask.ID_WHITE_ALPHA.equals(id)) {
			result = 2;
		} else if (ITask.ID_WHITE_STICK.equals(id)) {
			result = 3;
		} else if (ITask.ID_WHITE_WHITE.equals(id)) {
			result = 4;
		} else if (ITask.ID_WHITE_YELLOW.equals(id)) {
			result = 5;
		} else if (ITask.ID_WHITE_BLOOD.equals(id)) {
			result = 6;
		}
		return result;
	}

	private void setEmotion(DBHelper dbHelper) {
		emotionRecord = dbHelper.query("emotion_record",
				EmotionRecord.class, "recordtime=?", new String[] { date });
		if (emotionRecord != null) {
			int index = emotionRecord.getEmotion();
			// The stored emotion uses the 0-4 positions from getEmotionIndex, so the child order
			// of emotionRg must match. Values outside that range select nothing.
			if (index >= 0 && index <= 4) {
				((RadioButton) emotionRg.getChildAt(index)).setChecked(true);
			}
		}
	}

	private void setDiary(DBHelper dbHelper) {
		lifeDiaryRecord = dbHelper.query("daily_record",
				LifeRecord.class, "date=? and type=?", new String[] { date,
						LIFE_DIARY + "" });
		if (lifeDiaryRecord != null) {
			diaryEditText.setText(lifeDiaryRecord.getRecordcontent());
		}
	}

	private void setLifeState(DBHelper dbHelper) {
		lifeStateRecord = dbHelper.query("daily_record",
				LifeRecord.class, "date=? and type=?", new String[] { date,
						LIFE_STATE + "" });
		if (lifeStateRecord != null
				&& StringUtil.isNotEmpty(lifeStateRecord.getValue())) {
			// A value such as "2,5" points to allLifeStates[1] and allLifeStates[4]. Each is then
			// found by its label in currentLifeStates, and a state missing from the current set
			// checks no box.
			String[] array = lifeStateRecord.getValue().split(",");
			for (int i = 0; i < array.length; i++) {
				int allStateIndex = Integer.parseInt(array[i]) - 1;
				if (allStateIndex > -1 && allStateIndex < allLifeStates.length) {
					int currentStateIndex = getIndex(currentLifeStates,
							allLifeStates[allStateIndex]);
					if (currentStateIndex > -1
							&& currentStateIndex < lifeStateBoxs.size()) {
						lifeStateBoxs.get(currentStateIndex).setChecked(true);
					}
				}
			}
		}
	}

	/**
	 * A linear search with equals that returns the first match, or -1 when target is not found.
	 */
	private int getIndex(String[] array, String target) {
		for (int i = 0; i < array.length; i++) {
			if (target.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	private int getEmotionIndex() {
		int index = -1;
		// With nothing checked the id matches no case, so -1 is returned and recordEmotion saves
		// nothing.
		switch (emotionRg.getCheckedRadioButtonId()) {
		case R.id.daily_record_emotion1:
			index = 0;
			break;
		case R.id.daily_record_emotion2:
			index = 1;
			break;
		case R.id.daily_record_emotion3:
			index = 2;
			break;
		case R.id.daily_record_emotion4:
			index = 3;
			break;
		case R.id.daily_record_emotion5:
			index = 4;
			break;
		}
		return index;
	}

	@Override
	public void onPause() {
		super.onPause();

		// One timestamp is shared by all four saves in this pause.
		String time = DateUtil.formatFullDate(new Date());
		DBHelper dbHelper = AppContext.getDbHelper();

		recordEmotion(time, dbHelper);
		recordState(time, dbHelper);
		recordDiary(time, dbHelper);
		recordWhite(time, dbHelper);
	}

	private void recordWhite(String time, DBHelper dbHelper) {
		// Visibility is the flag for whether the white task applies on this date, as set in
		// setWhite.
		if (whiteLayout.getVisibility() == View.VISIBLE) {
			String radioTaskId = getWhiteId(whiteRg.getCheckedRadioButtonId());

			// A first choice is inserted. The check_task_lib row for that option then has its
			// cleartask cleared and its nexttask added, in that order.
			if (whiteTask == null && StringUtil.isNotEmpty(radioTaskId)) {
				whiteTask = new TaskActionList.TaskAction();
				whiteTask.setCreatetime(time);
				whiteTask.setDeletestate("0");
				whiteTask.setRecorddate(date);
				whiteTask.setTaskid(ITask.ID_WHITE_STRING);
				whiteTask.setTemplatetype(ITask.TEMPLATE_RADIO);
				whiteTask.setUserid(SPHelper.getPrimaryId(getActivity()));
				whiteTask.setComponentid1(radioTaskId);
				whiteTask.setUpdatetime(time);
				dbHelper.insert("task_action_record", whiteTask);

				CheckTask checkTask = dbHelper.query(
						"check_task_lib", CheckTask.class,
						"taskid=? and id=?", new String[] {
								ITask.ID_WHITE_STRING, radioTaskId });
				if (checkTask != null) {
					taskHelper.clearNextTask(checkTask.getCleartask());
					taskHelper.addNextTask(checkTask.getNexttask());
				}
			} else if (whiteTask != null) {
				// A cleared choice deletes the row, and only the cleartask of the previously
				// stored option is applied; no next task is added.
				if (StringUtil.isEmpty(radioTaskId)) {
					// date(recorddate) drops any time part of the stored value, so the row matches
					// the bare date.
					dbHelper.delete("task_action_record",
							"taskid=? and date(recorddate)=?", new String[] {
									ITask.ID_WHITE_STRING, date });

					CheckTask checkTask = dbHelper.query(
							"check_task_lib", CheckTask.class,
							"taskid=? and id=?", new String[] {
									ITask.ID_WHITE_STRING, whiteTask.getComponentid1() });
					if (checkTask != null) {
						taskHelper.clearNextTask(checkTask.getCleartask());
					}
					whiteTask = null;
				} else if (!radioTaskId.equals(whiteTask.getComponentid1())) {
					whiteTask.setComponentid1(radioTaskId);
					whiteTask.setUpdatetime(time);
					dbHelper.update("task_action_record", whiteTask,
							"taskid=? and date(recorddate)=?", new String[] {
									ITask.ID_WHITE_STRING, date });

					CheckTask checkTask = dbHelper.query(
							"check_task_lib", CheckTask.class,
							"taskid=? and id=?", new String[] {
									ITask.ID_WHITE_STRING, radioTaskId });
					if (checkTask != null) {
						taskHelper.clearNextTask(checkTask.getCleartask());
						taskHelper.addNextTask(checkTask.getNexttask());
					}
				}
			}

		}
	}

	/**
	 * An unchecked group (-1) or an unknown id returns "", which recordWhite treats as no choice.
	 */
	private String getWhiteId(int id) {
		String s = "";
		switch (id) {
		case R.id.daily_record_whites_no:
			s = ITask.ID_WHITE_NO;
			break;
		case R.id.daily_record_whites_wet:
			s = ITask.ID_WHITE_WET;
			break;
		case R.id.daily_record_whites_alpha:
			s = ITask.ID_WHITE_ALPHA;
			break;
		case R.id.daily_record_whites_stick:
			s = ITask.ID_WHITE_STICK;
			break;
		case R.id.daily_record_whites_white:
			s = ITask.ID_WHITE_WHITE;
			break;
		case R.id.daily_record_whites_yellow:
			s = ITask.ID_WHITE_YELLOW;
			break;
		case R.id.daily_record_whites_blood:
			s = ITask.ID_WHITE_BLOOD;
			break;
		}

		return s;
	}

	private void recordDiary(String time, DBHelper dbHelper) {
		String diary = diaryEditText.getText().toString();

		// A non-empty diary with no row is inserted. An existing row is deleted when the text is
		// emptied, or updated when the text differs.
		if (lifeDiaryRecord == null && StringUtil.isNotEmpty(diary)) {
			lifeDiaryRecord = new LifeRecord();
			lifeDiaryRecord.setCreatetime(time);
			lifeDiaryRecord.setDate(date);
			lifeDiaryRecord.setRecordContent(diary);
			lifeDiaryRecord.setType(LIFE_DIARY);
			lifeDiaryRecord.setUpdatetime(time);
			lifeDiaryRecord.setUserid(SPHelper.getPrimaryId(getActivity()));
			dbHelper.insert("daily_record", lifeDiaryRecord);
		} else if (lifeDiaryRecord != null) {
			if (StringUtil.isEmpty(diary)) {
				// SQLite's date() strips any time part, so a row saved with a time still matches
				// the bare date.
				dbHelper.delete("daily_record",
						"date(date)=? and type=?",
						new String[] { date, LIFE_DIARY + "" });
				lifeDiaryRecord = null;
			} else if (!diary.equals(lifeDiaryRecord.getRecordcontent())) {
				lifeDiaryRecord.setRecordContent(diary);
				lifeDiaryRecord.setUpdatetime(time);
				dbHelper.update("daily_record", lifeDiaryRecord,
						"date(date)=? and type=?", new String[] { date,
								LIFE_DIARY + "" });
			}
		}
	}

	private void recordState(String time, DBHelper dbHelper) {
		StringBuilder builder = new StringBuilder();

		// Checked states are stored as 1-based positions in allLifeStates
		for (int i = 0; i < lifeStateBoxs.size(); i++) {
			if (lifeStateBoxs.get(i).isChecked()) {
				// For example, a checked third box whose label equals allLifeStates[6] appends
				// "7,". A label missing from allLifeStates appends "0", which setLifeState skips
				// on load because 0 - 1 is -1.
				int allStateIndex = getIndex(allLifeStates, currentLifeStates[i]);
				builder.append(allStateIndex + 1).append(",");
			}
		}
		String state = "";
		if (builder.length() > 0) {
			// This removes the trailing comma, so "7,2," becomes "7,2". With no boxes checked,
			// state stays empty.
			state = builder.deleteCharAt(builder.length() - 1).toString();
		}

		if (lifeStateRecord == null && StringUtil.isNotEmpty(state)) {
			lifeStateRecord = new LifeRecord();
			lifeStateRecord.setCreatetime(time);
			lifeStateRecord.setDate(date);
			lifeStateRecord.setValue(state);
			lifeStateRecord.setType(LIFE_STATE);
			lifeStateRecord.setUpdatetime(time);
			lifeStateRecord.setUserid(SPHelper.getPrimaryId(getActivity()));
			dbHelper.insert("daily_record", lifeStateRecord);
		} else if (lifeStateRecord != null) {
			if (StringUtil.isEmpty(state)) {
				dbHelper.delete("daily_record",
						"date(date)=? and type=?",
						new String[] { date, LIFE_STATE + "" });
				lifeStateRecord = null;
			} else if (!state.equals(lifeStateRecord.getValue())) {
				lifeStateRecord.setValue(state);
				lifeStateRecord.setUpdatetime(time);
				dbHelper.update("daily_record", lifeStateRecord,
						"date(date)=? and type=?",
						new String[] { date, LIFE_STATE + "" });
			}
		}
	}

	private void recordEmotion(String time, DBHelper dbHelper) {
		int index = getEmotionIndex();
		// With no selection the stored emotion is kept as it is; this step never deletes it.
		if (index >= 0) {
			if (emotionRecord == null) {
				emotionRecord = new EmotionRecord();
				emotionRecord.setCreatetime(time);
				emotionRecord.setUserid(SPHelper.getPrimaryId(getActivity()));
				emotionRecord.setRecordtime(date);
				emotionRecord.setUpdatetime(time);
				emotionRecord.setEmotion(index);
				dbHelper.insert("emotion_record", emotionRecord);

			} else if (index != emotionRecord.getEmotion()) {
				emotionRecord.setUpdatetime(time);
				emotionRecord.setEmotion(index);
				// The row is matched by date(recordtime), the bare date it was saved under.
				dbHelper.update("emotion_record", emotionRecord,
						"date(recordtime)=?", new String[] { date });
			}
		}
	}

}
