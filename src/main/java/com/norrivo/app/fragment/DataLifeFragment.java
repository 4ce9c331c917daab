/*
 * Shows the daily records of the life-state type as a list, newest first, or leaves the layout's
 * no-data view showing when there are none.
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
 * 全部数据里的生活页: the days' states (daily_record of type LIFE_STATE), newest first, named
 * from the full state list the daily record stores positions of.
 */
public class DataLifeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_data_list, container, false);
		// Rows of daily_record whose type equals LIFE_STATE. The value is passed as a string
		// because selection arguments are strings. Rows are sorted by date, newest first.
		List<LifeRecord> records = AppContext.getDbHelper().queryAll("daily_record", LifeRecord.class,
				"type=?", new String[] { DailyRecordLifeFragment.LIFE_STATE + "" }, "date desc");
		// On a null or empty result the no-data view stays visible and the list gets no adapter.
		if (CollectionUtil.isNotEmpty(records)) {
			rootView.findViewById(R.id.data_list_no_data).setVisibility(View.GONE);
			((ListView) rootView.findViewById(R.id.data_list_listview)).setAdapter(new DataOtherAdapter(getActivity(), records,
					false, getResources().getStringArray(R.array.daily_record_state)));
		}
		return rootView;
	}
}
