/*
 * Lists stored bultra_record rows newest first and, when one is tapped, shows its fields in a
 * centred dialog. If the table is empty, the no-data view stays visible and today's date is shown
 * instead. The dialog and its views are built once in init and refilled on every tap.
 */
package com.norrivo.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.BUltraRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.widget.adapters.DataBultraAdapter;
import com.jalbenia.commons.util.CollectionUtil;

import java.util.Date;
import java.util.List;

public class DataBUltraActivity extends AbsMenuDrawerActivity implements AdapterView.OnItemClickListener{
	TextView leftOvary,rightOvary,intima,other,title;
	CheckBox lufs,ovaluted;
	private Dialog dialog;
	 
	private List<BUltraRecord>records;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuDrawer.setContentView(R.layout.activity_data_bultra);
		init();
	}

	private void init() {
		actionBar.setTitle(R.string.md_bichao_data);
		mdBichaoData.setSelected(true);
		ListView listView = (ListView) findViewById(R.id.data_bultra_listview);
		listView.setOnItemClickListener(this);
		DBHelper db = AppContext.getDbHelper();
		// Sorted by recorddate descending; records is also the list given to the adapter, so a
		// tapped position indexes it directly.
		records = db.queryAll("bultra_record", BUltraRecord.class, null, null, "recorddate desc");
		if (CollectionUtil.isNotEmpty(records)) {
			findViewById(R.id.data_bultra_no_data).setVisibility(View.GONE);
			DataBultraAdapter adapter = new DataBultraAdapter(this,records);
			listView.setAdapter(adapter);
			// detail dialog shown when a record is tapped
			View view = View.inflate(this, R.layout.dialog_bultra_item, null);
			leftOvary = (TextView) view.findViewById(R.id.bultra_item_left_ovary);
			rightOvary = (TextView) view.findViewById(R.id.bultra_item_right_ovary);
			intima = (TextView) view.findViewById(R.id.bultra_item_intima);
			lufs = (CheckBox) view.findViewById(R.id.bultra_item_lufs);
			other = (TextView) view.findViewById(R.id.bultra_item_other);
			ovaluted = (CheckBox) view.findViewById(R.id.bultra_item_ovaluted);
			title = (TextView) view.findViewById(R.id.bultra_item_title);
			
			// Built only when records exist; with none, the list has no adapter and nothing to
			// tap, so onItemClick never reaches it.
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.setContentView(view);
			
		} else {
			TextView todayTimeView = (TextView) findViewById(R.id.bultra_today_time);
			todayTimeView.setText(DateUtil.formatChineseDate(new Date()));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		BUltraRecord record = records.get(position);
		leftOvary.setText(record.getLeftovary());
		rightOvary.setText(record.getRightovary());
		intima.setText(record.getIntima());
		other.setText(record.getOther());
		// Both flags are stored as ints, and only 1 ticks the box.
		lufs.setChecked(record.getLufs() == 1);
		ovaluted.setChecked(record.getHasovulate() == 1);
		title.setText(record.getRecorddate());
		dialog.show();
	}
}
