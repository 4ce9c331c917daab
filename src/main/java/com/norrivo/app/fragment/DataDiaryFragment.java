/*
 * Reads all diary rows from the daily_record table once, when the view is created, and lists them
 * through DataOtherAdapter.
 */
package com.norrivo.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.db.table.LifeRecord;
import com.norrivo.widget.adapters.DataOtherAdapter;
import com.jalbenia.commons.util.CollectionUtil;

import java.util.List;

/**
 * 全部数据里的记事页: the days' diaries (daily_record of type LIFE_DIARY), newest first.
 */
public class DataDiaryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_data_list, container, false);
		// The diary type number goes in as a string selection argument.
		List<LifeRecord> records = AppContext.getDbHelper().queryAll("daily_record", LifeRecord.class,
				"type=?", new String[] { DailyRecordLifeFragment.LIFE_DIARY + "" }, "date desc");
		// With no rows the list gets no adapter and the no-data view stays visible.
		if (CollectionUtil.isNotEmpty(records)) {
			rootView.findViewById(R.id.data_list_no_data).setVisibility(View.GONE);
			((ListView) rootView.findViewById(R.id.data_list_listview)).setAdapter(new DataOtherAdapter(getActivity(), records,
					true, null));
		}
		return rootView;
	}
}
