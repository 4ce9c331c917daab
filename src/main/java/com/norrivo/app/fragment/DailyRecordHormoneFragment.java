/*
 * Loads and saves one day's seven hormone readings for the date passed in the host activity's
 * intent. onCreate settles the date, and onCreateView binds the seven inputs and a checkbox that
 * shows or hides them. onActivityCreated looks up the hormone_record row for that date and fills
 * in its positive values. onPause writes the inputs back: it inserts a row when none existed and
 * any value is positive, or updates the existing row when a value changed. The hormoneRecord field
 * carries the loaded row from onActivityCreated to onPause, so the load must run before the first
 * save.
 */
package com.norrivo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.db.table.HormoneRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.UmengUtils;
import com.jalbenia.commons.util.StringUtil;

import java.util.Date;

public class DailyRecordHormoneFragment extends Fragment {
	String date;

	EditText e2Et;
	EditText fshEt;
	EditText hcgEt;
	EditText lhEt;
	EditText pEt;
	EditText prlEt;
	EditText tEt;
	CheckBox recordCheckBox;
	View recordLayout;

	HormoneRecord hormoneRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		date = intent.getStringExtra("date");
		// A missing or empty "date" extra falls back to today's date, formatted by
		// DateUtil.formatDate.
		if (StringUtil.isEmpty(date)) {
			date = DateUtil.formatDate(new Date());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_daily_record_hormone,
				null);
		fshEt = (EditText) rootView.findViewById(R.id.daily_record_hormone_fsh);
		e2Et = (EditText) rootView.findViewById(R.id.daily_record_hormone_e2);
		lhEt = (EditText) rootView.findViewById(R.id.daily_record_hormone_lh);
		pEt = (EditText) rootView.findViewById(R.id.daily_record_hormone_p);
		prlEt = (EditText) rootView.findViewById(R.id.daily_record_hormone_prl);
		tEt = (EditText) rootView.findViewById(R.id.daily_record_hormone_t);
		hcgEt = (EditText) rootView.findViewById(R.id.daily_record_hormone_hcg);
		recordCheckBox = (CheckBox) rootView
				.findViewById(R.id.daily_record_hormone_checkbox);
		recordLayout = rootView.findViewById(R.id.daily_record_hormone_layout);

		recordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The analytics event is sent on every toggle, on or off, before the input
						// block is shown or hidden.
						UmengUtils.onEvent(getActivity(), "Blood");
						recordLayout.setVisibility(isChecked ? View.VISIBLE
								: View.GONE);
					}
				});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The key is the date passed through appendMinTime; the insert in onPause stores the same
		// form, so a saved row is found again here.
		hormoneRecord = AppContext.getDbHelper().query(
				"hormone_record", HormoneRecord.class,
				"recorddate=?", new String[] { DateUtil.appendMinTime(date) });
		// With no stored row the checkbox stays unchecked and the inputs start hidden.
		if (hormoneRecord == null) {
			recordLayout.setVisibility(View.GONE);
		} else {
			// Checking the box here fires the listener above, which makes the inputs visible and
			// also sends the analytics event.
			recordCheckBox.setChecked(true);
			// A value of 0 or below is left blank, because onPause stores 0 for an input left
			// empty.
			if (hormoneRecord.getE2() > 0) {
				e2Et.setText("" + hormoneRecord.getE2());
			}

			if (hormoneRecord.getFsh() > 0) {
				fshEt.setText("" + hormoneRecord.getFsh());
			}

			if (hormoneRecord.getHcg() > 0) {
				hcgEt.setText("" + hormoneRecord.getHcg());
			}

			if (hormoneRecord.getLh() > 0) {
				lhEt.setText("" + hormoneRecord.getLh());
			}

			if (hormoneRecord.getP() > 0) {
				pEt.setText("" + hormoneRecord.getP());
			}

			if (hormoneRecord.getPrl() > 0) {
				prlEt.setText("" + hormoneRecord.getPrl());
			}

			if (hormoneRecord.getT() > 0) {
				tEt.setText("" + hormoneRecord.getT());
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Any exception while saving is caught and ignored, so the pause still completes.
		try {
			// An empty input stays 0. For example, clearing E2 on a row that holds 5.0 gives e2 =
			// 0, and the update branch then stores 0.
			float e2 = 0, fsh = 0, hcg = 0, lh = 0, p = 0, prl = 0, t = 0;

			if (StringUtil.isNotEmpty(e2Et.getText().toString())) {
				// Text that cannot be parsed, such as "abc", keeps the stored value, or 0 when
				// there is no row yet.
				e2 = parseOrDefault(e2Et.getText().toString(),
						hormoneRecord == null ? 0 : hormoneRecord.getE2());
			}

			if (StringUtil.isNotEmpty(fshEt.getText().toString())) {
				fsh = parseOrDefault(fshEt.getText().toString(),
						hormoneRecord == null ? 0 : hormoneRecord.getFsh());
			}

			if (StringUtil.isNotEmpty(hcgEt.getText().toString())) {
				hcg = parseOrDefault(hcgEt.getText().toString(),
						hormoneRecord == null ? 0 : hormoneRecord.getHcg());
			}

			if (StringUtil.isNotEmpty(lhEt.getText().toString())) {
				lh = parseOrDefault(lhEt.getText().toString(),
						hormoneRecord == null ? 0 : hormoneRecord.getLh());
			}

			if (StringUtil.isNotEmpty(pEt.getText().toString())) {
				p = parseOrDefault(pEt.getText().toString(),
						hormoneRecord == null ? 0 : hormoneRecord.getP());
			}

			if (StringUtil.isNotEmpty(prlEt.getText().toString())) {
				prl = parseOrDefault(prlEt.getText().toString(),
						hormoneRecord == null ? 0 : hormoneRecord.getPrl());
			}

			if (StringUtil.isNotEmpty(tEt.getText().toString())) {
				t = parseOrDefault(tEt.getText().toString(),
						hormoneRecord == null ? 0 : hormoneRecord.getT());
			}

			// A new row is created only if at least one value is above 0, so leaving every input
			// empty inserts nothing.
			if (hormoneRecord == null) {
				if (e2 > 0 || fsh > 0 || hcg > 0 || lh > 0 || p > 0
						|| prl > 0 || t > 0) {
					hormoneRecord = new HormoneRecord();
					String time = DateUtil.formatFullDate(new Date());
					hormoneRecord.setCreatetime(time);
					hormoneRecord.setDeletestate(0);
					hormoneRecord.setUpdatetime(time);
					hormoneRecord.setRecorddate(DateUtil.appendMinTime(date));
					hormoneRecord.setE2(e2);
					hormoneRecord.setFsh(fsh);
					hormoneRecord.setHcg(hcg);
					hormoneRecord.setLh(lh);
					hormoneRecord.setP(p);
					hormoneRecord.setPrl(prl);
					hormoneRecord.setT(t);
					hormoneRecord.setUserid(SPHelper
							.getPrimaryId(getActivity()));
					AppContext.getDbHelper().insert(
							"hormone_record", hormoneRecord);
				}
			} else {
				// Each value is compared with the stored one, and the database is written only if
				// at least one differs.
				boolean update = false;
				if (e2 != hormoneRecord.getE2()) {
					hormoneRecord.setE2(e2);
					update = true;
				}
				if (fsh != hormoneRecord.getFsh()) {
					hormoneRecord.setFsh(fsh);
					update = true;
				}
				if (hcg != hormoneRecord.getHcg()) {
					hormoneRecord.setHcg(hcg);
					update = true;
				}
				if (lh != hormoneRecord.getLh()) {
					hormoneRecord.setLh(lh);
					update = true;
				}
				if (p != hormoneRecord.getP()) {
					hormoneRecord.setP(p);
					update = true;
				}
				if (prl != hormoneRecord.getPrl()) {
					hormoneRecord.setPrl(prl);
					update = true;
				}
				if (t != hormoneRecord.getT()) {
					hormoneRecord.setT(t);
					update = true;
				}

				if (update) {
					// The row is matched by recorddate alone, using the key it was inserted or
					// loaded with.
					AppContext.getDbHelper().update(
							"hormone_record", hormoneRecord,
							"recorddate = ?",
							new String[] { hormoneRecord.getRecorddate() });
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Float.parseFloat turns "12.5" into 12.5f. Any NumberFormatException returns the fallback
	 * instead.
	 */
	private static float parseOrDefault(String text, float fallback) {
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

}
