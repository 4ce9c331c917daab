/*
 * Shows hormone records not marked deleted in a list inside the menu drawer layout, and marks the
 * hormone-data menu entry as selected.
 */
package com.norrivo.app.activity.assist;

import android.os.Bundle;
import android.widget.ListView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.app.activity.AbsMenuDrawerActivity;
import com.norrivo.db.table.HormoneRecord;
import com.norrivo.widget.adapters.assist.DataHormoneAdapter;

import java.util.List;

public class DataHormoneActivity extends AbsMenuDrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuDrawer.setContentView(R.layout.activity_assist_hormone);
		mdHormoneData.setSelected(true);
		
		// Queried once in onCreate; only rows whose deletestate is "0" are listed.
		List<HormoneRecord> datas = AppContext.getDbHelper().queryAll("hormone_record", HormoneRecord.class, "deletestate=?", new String[] { "0" });
		DataHormoneAdapter adapter = new DataHormoneAdapter(this, datas);
		ListView listView = (ListView) findViewById(R.id.assist_hormone_list);
		listView.setAdapter(adapter);
	}
}
