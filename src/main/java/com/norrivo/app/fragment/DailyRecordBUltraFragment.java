/*
 * Edits one day's ultrasound record for the date given in the activity intent, or for today when
 * none is given. Once the activity is created, it loads any existing bultra_record row for that
 * date into the checkboxes, text fields and two flow layouts of follicle tags. It also decides
 * whether the ovulation checkbox may still be toggled. Values confirmed in BultraAddDialog are
 * added as tags and mark their side changed. onPause writes back: it inserts a row only when
 * something was entered, or updates the existing row only when a field differs, joining each
 * changed side's tags into a comma-separated string.
 */
package com.norrivo.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.BUltraRecord;
import com.norrivo.db.table.MensesRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.OvulationHelper;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.UmengUtils;
import com.norrivo.view.BultraAddDialog;
import com.norrivo.view.SimpleTextDialog;
import com.jalbenia.commons.HideSoftInputListener;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.widget.FlowLinearLayout;

import java.util.Date;

public class DailyRecordBUltraFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, BultraAddDialog.OnAddListener {
	/**
	 * Separator used both to split stored ovary strings into tags and to join tags back when
	 * saving.
	 */
	private static final String SPLIT = ",";
	String date;
	CheckBox bultraCheckBox, ovulateCheckBox, lufsCheckBox;
	View leftOvaryBtn, rightOvaryBtn;
	FlowLinearLayout leftOvaryLayout, rightOvaryLayout;
	View bultraLayout;
	EditText otherEditText, intimaEditText;
	BUltraRecord bUltraRecord;
	/**
	 * ovulating is set only when the user confirms the ovulation dialog. The two changed flags are
	 * set by onAdd and decide whether updateRecord rebuilds that side's stored string.
	 */
	boolean ovulating, leftOvaryChanged, rightOvaryChanged;
	BultraAddDialog bultraAddDialog;
	SimpleTextDialog simpleTextDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later ordering checks use String.compareTo on this value, so they depend on the date
		// string format sorting in time order.
		date = getActivity().getIntent().getStringExtra("date");
		if (StringUtil.isEmpty(date)) {
			date = DateUtil.formatDate(new Date());
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_daily_record_bultra, null);
		bultraCheckBox = (CheckBox) rootView.findViewById(R.id.daily_record_bultra_checkbox);
		ovulateCheckBox = (CheckBox) rootView.findViewById(R.id.daily_record_ovaluted);
		lufsCheckBox = (CheckBox) rootView.findViewById(R.id.daily_record_lufs);
		leftOvaryBtn = rootView.findViewById(R.id.daily_record_left_ovary_add);
		rightOvaryBtn = rootView.findViewById(R.id.daily_record_right_ovary_add);
		leftOvaryLayout = (FlowLinearLayout) rootView.findViewById(R.id.daily_record_left_ovary_layout);
		rightOvaryLayout = (FlowLinearLayout) rootView.findViewById(R.id.daily_record_right_ovary_layout);
		bultraLayout = rootView.findViewById(R.id.daily_record_bultra_layout);
		otherEditText = (EditText) rootView.findViewById(R.id.daily_record_bultra_other);
		intimaEditText = (EditText) rootView.findViewById(R.id.daily_record_intima);
		// Set here, before onActivityCreated checks this box for a loaded record, so loading also
		// runs onCheckedChanged for it.
		bultraCheckBox.setOnCheckedChangeListener(this);
		View.OnFocusChangeListener focusChangeListener = new HideSoftInputListener(getActivity());
		otherEditText.setOnFocusChangeListener(focusChangeListener);
		intimaEditText.setOnFocusChangeListener(focusChangeListener);
		rightOvaryBtn.setOnClickListener(this);
		leftOvaryBtn.setOnClickListener(this);
		leftOvaryLayout.setOnClickListener(this);
		rightOvaryLayout.setOnClickListener(this);
		bultraAddDialog = new BultraAddDialog(getActivity(), this);
		bultraAddDialog.init();
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String lastMensestime = AppContext.getDbUser().getLastmensestime();
		// Date of the last ovulation confirmed through this screen, or an empty string if there is
		// none.
		String lastBultraOvalutedTime = SPHelper.getSP(getActivity()).getString("bultra_ovulated_date", "");
		boolean hasOvulated = false;
		// That ovulation counts for the current cycle only when its date string is on or after the
		// last menses time.
		if (StringUtil.isNotEmpty(lastBultraOvalutedTime) && lastBultraOvalutedTime.compareTo(lastMensestime) >= 0) {
			hasOvulated = true;
		}
		DBHelper dbHelper = AppContext.getDbHelper();
		// Returns null when no row exists for this date, which later tells onPause to insert
		// instead of update.
		bUltraRecord = dbHelper.query("bultra_record", BUltraRecord.class, "recorddate=?", new String[] { date });
		if (bUltraRecord != null) {
			bultraCheckBox.setChecked(true);
			bultraLayout.setVisibility(View.VISIBLE);
			ovulateCheckBox.setChecked(bUltraRecord.getHasovulate() == 1);
			lufsCheckBox.setChecked(bUltraRecord.getLufs() == 1);
			otherEditText.setText(bUltraRecord.getOther());
			intimaEditText.setText(bUltraRecord.getIntima());
			String leftOvary = bUltraRecord.getLeftovary();
			String rightOvary = bUltraRecord.getRightovary();
			addOvary(leftOvary, true);
			addOvary(rightOvary, false);
		}
		// Days after the confirmed ovulation day in the same cycle show the box checked. The
		// confirmed day itself shows whatever its record holds.
		if (hasOvulated && date.compareTo(lastBultraOvalutedTime) > 0) {
			ovulateCheckBox.setChecked(true);
		}
		// The box is locked when it is already checked, when this cycle already has a confirmed
		// ovulation, or when a menses record with status "1" exists for this date. Only otherwise
		// is the listener attached. Because that happens after the setChecked calls above, loading
		// never opens the dialog.
		if (ovulateCheckBox.isChecked() || hasOvulated || getMensesrecord() != null) {
			ovulateCheckBox.setClickable(false);
		} else {
			ovulateCheckBox.setOnCheckedChangeListener(this);
			simpleTextDialog = new SimpleTextDialog(getActivity(), new SimpleTextDialog.DialogCallback() {

				@Override
				public void onConfirm(View v) {
					OvulationHelper ovulationHelper = new OvulationHelper(getActivity());
					// On confirm, the period prediction is updated from this date's time, the box
					// is locked, and the date is stored in preferences. ovulating is set so that
					// onPause saves the record even if nothing else was entered.
					ovulationHelper.updatePhysicalPeriod(DateUtil.parseDate(date).getTime());
					ovulateCheckBox.setClickable(false);
					SPHelper.getSP(getActivity()).edit().putString("bultra_ovulated_date", date).commit();
					ovulating = true;
				}

				@Override
				public void onCancel(View v) {
					// Cancelling unchecks the box. The listener opens the dialog only on a checked
					// state, so this does not reopen it.
					ovulateCheckBox.setChecked(false);
				}
			});
			simpleTextDialog.init(getString(R.string.daily_record_bultra),
					getString(R.string.daily_record_ovaluted_confirm), null, null);
		}
	}

	private MensesRecord getMensesrecord() {
		DBHelper dbHelper = AppContext.getDbHelper();
		MensesRecord mensesRecord = dbHelper.query("menses_record", MensesRecord.class, "recordtime=? and status=?",
				new String[] { date, "1" });
		return mensesRecord;
	}

	private void addOvary(String ovary, boolean isLeft) {
		// A null or empty value adds nothing. "12,15" adds two tags after any tags already in that
		// side's layout.
		if (!StringUtil.isEmpty(ovary)) {
			String[] vals = ovary.split(SPLIT);
			FlowLinearLayout flowLinearLayout = isLeft ? leftOvaryLayout : rightOvaryLayout;
			for (int i = 0; i < vals.length; i++) {
				TextView tv = (TextView) View.inflate(getActivity(), R.layout.daily_record_bultra_follicle, null);
				tv.setText(vals[i]);
				flowLinearLayout.addView(tv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the layout and its add button open the same dialog. The side flag comes back
		// unchanged in onAdd.
		case R.id.daily_record_left_ovary_layout:
		case R.id.daily_record_left_ovary_add:
			bultraAddDialog.show(true);
			break;
		case R.id.daily_record_right_ovary_layout:
		case R.id.daily_record_right_ovary_add:
			bultraAddDialog.show(false);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.daily_record_bultra_checkbox:
			// Logged on every toggle in either direction, including the setChecked call made when
			// an existing record is loaded.
			UmengUtils.onEvent(getActivity(), "Ultrasound");
			if (isChecked) {
				bultraLayout.setVisibility(View.VISIBLE);
			} else {
				bultraLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.daily_record_ovaluted:
			if (isChecked)
				simpleTextDialog.show();
			break;
		}
	}

	@Override
	public void onAdd(View view, boolean isLeft) {
		switch (view.getId()) {
		// Only the dialog's confirm button adds tags; any other view is ignored.
		case R.id.pop_bultra_add_confirm:
			if (isLeft) {
				leftOvaryChanged = true;
			} else {
				rightOvaryChanged = true;
			}
			addOvary(bultraAddDialog.getResult(), isLeft);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		String other = otherEditText.getText().toString();
		String intima = intimaEditText.getText().toString();
		boolean lufsChecked = lufsCheckBox.isChecked();
		// A new row is written only when some value was entered. Ticking the ultrasound box alone
		// saves nothing, and the ovulation box counts only through the confirmed ovulating flag.
		if (bUltraRecord == null) {
			if (StringUtil.isNotEmpty(other) || StringUtil.isNotEmpty(intima) || ovulating || lufsChecked
					|| leftOvaryChanged || rightOvaryChanged) {
				String time = DateUtil.formatFullDate(new Date());
				bUltraRecord = new BUltraRecord();
				bUltraRecord.setRecorddate(date);
				bUltraRecord.setCreatetime(time);
				bUltraRecord.setDeletestate(0);
				bUltraRecord.setUserid(SPHelper.getPrimaryId(getActivity()));
				// Fields are filled before the insert so the new row carries them.
				updateRecord(other, intima, lufsChecked, ovulateCheckBox.isChecked(), time);
				AppContext.getDbHelper().insert("bultra_record", bUltraRecord);
			}
		} else {
			boolean changed = false;
			int lufs = lufsChecked ? 1 : 0;
			int i = ovulateCheckBox.isChecked() ? 1 : 0;
			// Compares the form with the loaded values. A side whose dialog was confirmed counts
			// as changed even if its tags match.
			if (!bUltraRecord.getOther().equals(other) || !bUltraRecord.getIntima().equals(intima) || leftOvaryChanged
					|| rightOvaryChanged || lufs != bUltraRecord.getLufs() || i != bUltraRecord.getHasovulate()) {
				changed = true;
			}
			if (changed) {
				String time = DateUtil.formatFullDate(new Date());
				updateRecord(other, intima, lufsChecked, ovulateCheckBox.isChecked(), time);
				// The update is keyed by recorddate alone.
				AppContext.getDbHelper().update("bultra_record", bUltraRecord, "recorddate = ?", new String[] { date });
			}
		}
	}

	/**
	 * Copies the form state into bUltraRecord. Ovary strings are rebuilt only for sides marked
	 * changed, so an unchanged side keeps its loaded value.
	 */
	private void updateRecord(String other, String intima, boolean lufsChecked, boolean ovulating, String time) {
		bUltraRecord.setHasovulate(ovulating ? 1 : 0);
		bUltraRecord.setIntima(intima);
		bUltraRecord.setLufs(lufsChecked ? 1 : 0);
		bUltraRecord.setOther(other);
		bUltraRecord.setUpdatetime(time);
		if (leftOvaryChanged) {
			StringBuilder builder = new StringBuilder();
			// Joins every tag on the side, loaded ones included. Tags "12" and "15" build
			// "12,15,", and the trailing separator is then removed to give "12,15".
			for (int i = 0; i < leftOvaryLayout.getChildCount(); i++) {
				TextView tv = (TextView) leftOvaryLayout.getChildAt(i);
				builder.append(tv.getText().toString()).append(SPLIT);
			}
			builder.deleteCharAt(builder.length() - 1);
			bUltraRecord.setLeftovary(builder.toString());
		}
		if (rightOvaryChanged) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < rightOvaryLayout.getChildCount(); i++) {
				TextView tv = (TextView) rightOvaryLayout.getChildAt(i);
				builder.append(tv.getText().toString()).append(SPLIT);
			}
			builder.deleteCharAt(builder.length() - 1);
			bUltraRecord.setRightovary(builder.toString());
		}
	}
}
