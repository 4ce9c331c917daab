/*
 * Lets the user edit the stored user's age and menstrual cycle settings with custom seek bar
 * widgets and saves them from the action bar. A radio group picks regular or irregular cycles. A
 * regular cycle uses a MySeekBar whose selected maximum is stored as the minimum duration, and an
 * irregular one uses a RangeSeekBar whose two ends become the minimum and maximum durations. Age
 * is shown as the current year minus the stored birth year and saved back the same way. Saving
 * then recomputes the physical period through OvulationHelper and closes the screen.
 */
package com.norrivo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.db.table.User;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.OvulationHelper;
import com.norrivo.view.MySeekBar;
import com.norrivo.view.RangeSeekBar;

import java.util.Calendar;
import java.util.Date;

public class InitInfoActivity extends AbsAvtivity {
	private RadioGroup regularRg;
	private MySeekBar<Integer> mensesSeekBar, ageSeekbar;
	private RangeSeekBar<Integer> mensesRangSeekBar;
	private LinearLayout mensesSeekbarLayout, ageSeekbarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_info);
		initViews();
		setListeners();
		// Runs after setListeners, so checking a radio button in initData also fires the group
		// listener; the values initData sets after each check override the listener's defaults.
		initData();
	}
	
	/**
	 * 初始化数据,滑块位置
	 */
	private void initData() {
		Date date = new Date();
		User user = AppContext.getDbUser();
		// 年龄设置
		int age = Integer.parseInt(DateUtil.formatDate("yyyy", date)) - Integer.parseInt(user.getBirthday());
		ageSeekbar.setSelectedMaxValue(age);
		// 经期设置
		if (user.getIsmensesregular().equals("0")) {
			((RadioButton) regularRg.getChildAt(0)).setChecked(true);
			// For a regular cycle the lower end is fixed at 10 and the stored minimum duration is
			// shown as the selected maximum.
			mensesSeekBar.setSelectedMinValue(10);
			mensesSeekBar.setSelectedMaxValue(Integer.parseInt(user.getMinmenseduration()));
			mensesSeekBar.setVisibility(View.VISIBLE);
			mensesRangSeekBar.setVisibility(View.GONE);
		} else {
			((RadioButton) regularRg.getChildAt(1)).setChecked(true);
			mensesSeekBar.setVisibility(View.GONE);
			mensesRangSeekBar.setVisibility(View.VISIBLE);
			mensesRangSeekBar.setSelectedMinValue(Integer.parseInt(user.getMinmenseduration()));
			mensesRangSeekBar.setSelectedMaxValue(Integer.parseInt(user.getMaxmenseduration()));
		}
	}

	private void initViews() {
		actionBar.setTitle(R.string.my_aiding_init);
		regularRg = (RadioGroup) findViewById(R.id.init_menses_regular);
		mensesSeekbarLayout = (LinearLayout) findViewById(R.id.init_info_menses_layout);
		// Both menses widgets span 10 to 45 and share one layout; the radio group keeps only one
		// of them visible at a time.
		mensesSeekBar = new MySeekBar<Integer>(10, 45, this, 1);
		mensesRangSeekBar = new RangeSeekBar<Integer>(10, 45, this);
		mensesSeekbarLayout.addView(mensesSeekBar);
		mensesSeekbarLayout.addView(mensesRangSeekBar);
		ageSeekbarLayout = (LinearLayout) findViewById(R.id.init_info_age_layout);
		// Age can be chosen only from 20 to 60.
		ageSeekbar = new MySeekBar<Integer>(20, 60, this, 1);
		ageSeekbarLayout.addView(ageSeekbar);
	}

	private void setListeners() {
		regularRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb1 is the irregular choice, matching onMenuItemSelected, which stores "1" for
				// it.
				if (checkedId == R.id.init_menses_regular_rb1) {
					mensesSeekBar.setVisibility(View.GONE);
					mensesRangSeekBar.setVisibility(View.VISIBLE);
					mensesRangSeekBar.setSelectedMinValue(10);
					mensesRangSeekBar.setSelectedMaxValue(28);
				} else {
					mensesSeekBar.setVisibility(View.VISIBLE);
					mensesSeekBar.setSelectedMinValue(30);
					mensesRangSeekBar.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_save, menu);
		menu.findItem(R.id.menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_save:// 保存键
				User user = AppContext.getDbUser();
				if (regularRg.getCheckedRadioButtonId() == R.id.init_menses_regular_rb1) {
					// 不规律
					user.setIsmensesregular("1");
					user.setMinmenseduration(String.valueOf(mensesRangSeekBar.getSelectedMinValue()));
					user.setMaxmenseduration(String.valueOf(mensesRangSeekBar.getSelectedMaxValue()));
				} else {
					// 规律
					user.setIsmensesregular("0");
					// For a regular cycle the single value goes into the minimum duration and the
					// maximum is set to an empty string, which initData does not read in that
					// case.
					user.setMinmenseduration(String.valueOf(mensesSeekBar.getSelectedMaxValue()));
					user.setMaxmenseduration(String.valueOf(""));
				}
				int age = ageSeekbar.getSelectedMaxValue().intValue();
				Calendar c = Calendar.getInstance();
				// Example: with age 30 the year goes back by 30, so birthday stores the current
				// year minus 30, the inverse of initData's subtraction.
				c.roll(Calendar.YEAR, -age);
				int year = c.get(Calendar.YEAR);
				user.setBirthday(String.valueOf(year));
				// The user is persisted before OvulationHelper is created and asked for the date
				// passed on to updatePhysicalPeriod.
				AppContext.updateUser();
				// 生理期计算
				OvulationHelper ovulationHelper = new OvulationHelper(this);
				long plDateLong = ovulationHelper.getThisPlDate();
				ovulationHelper.updatePhysicalPeriod(plDateLong);
				this.finish();
				break;

		}
		return super.onMenuItemSelected(featureId, item);
	}
}
