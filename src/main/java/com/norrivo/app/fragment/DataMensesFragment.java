/*
 * Shows every row of the period record table as a list, newest cycle start first, or leaves the
 * no-data view showing when the table is empty.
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
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.widget.adapters.DataMensesAdapter;
import com.jalbenia.commons.util.CollectionUtil;

import java.util.List;

/**
 * 全部数据里的经期页: the recorded cycles, newest first.
 */
public class DataMensesFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_data_list, container, false);
		// The table name is used as it stands. There is no selection, so every row is read,
		// ordered by yjstarttime descending.
		List<PhysicalPeriodRecord> records = AppContext.getDbHelper().queryAll("thysical_period_record",
				PhysicalPeriodRecord.class, null, null, "yjstarttime desc");
		// When nothing comes back, the no-data view stays and the list gets no adapter.
		if (CollectionUtil.isNotEmpty(records)) {
			rootView.findViewById(R.id.data_list_no_data).setVisibility(View.GONE);
			((ListView) rootView.findViewById(R.id.data_list_listview)).setAdapter(new DataMensesAdapter(getActivity(), records));
		}
		return rootView;
	}
}
