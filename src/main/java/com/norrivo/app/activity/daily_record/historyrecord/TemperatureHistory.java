/*
 * Shows temperature records in a paged list that can refresh, load more, edit and delete. Refresh
 * and load-more both call loadTemperatureData with offset; responseSuccess replaces the rows at
 * offset 0 and appends otherwise, then sets offset to the row count. Editing opens
 * DailyRecordTemperatureActivity with the chosen record, and deleting sends its JSON and uuid to
 * deleteData before onDelete removes the row.
 */
package com.norrivo.app.activity.daily_record.historyrecord;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordHistoryDataActivity;
import com.norrivo.app.activity.daily_record.DailyRecordTemperatureActivity;
import com.norrivo.app.adapters.daily_record.DailyRecordTemperatureAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.entity.DailyRecordBean.TemperatureRecordList;
import com.norrivo.entity.Temperature;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TemperatureHistory extends DailyRecordHistoryDataActivity implements
		OnRecordChangeListener {

	private List<Temperature> data;
	private TemperatureRecordList content;
	/**
	 * Start index for the next page; a refresh sets it to 0 and each successful load sets it to
	 * data.size().
	 */
	private int offset = 0;

	protected void init() {
		data = new ArrayList<Temperature>();
		adapter = new DailyRecordTemperatureAdapter(this, data,
				R.layout.daily_record_history_temperature);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				loadTemperatureData(offset, TOTAL_PER_PAGE);
			}
		});

		listView.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadTemperatureData(offset, TOTAL_PER_PAGE);
			}
		});
	}

	@Override
	public void responseSuccess(Object responseJson) {
		swipeRefreshLayout.setRefreshing(false);
		listView.stopLoadMore();
		content = (TemperatureRecordList) responseJson;
		if (content != null) {
			// Offset 0 means this is the first page, so the old rows are cleared instead of being
			// appended to.
			if (offset == 0) {
				data.clear();
			}
			data.addAll(content.getList());
			adapter.notifyDataSetChanged();
			offset = data.size();
			// Example: 15 rows held and a total of 30 gives offset 15, so load-more stays on and
			// asks from row 15.
			if (offset >= content.getTotal()) {
				listView.setPullLoadAll(true);
			} else {
				listView.setPullLoadAll(false);
			}
		}
		setIsHasDataView(data.size() > 0 ? true : false);
	}

	@Override
	public void responseError() {
		swipeRefreshLayout.setRefreshing(false);
		listView.stopLoadMore();
		// On failure the rows already shown are kept and only the indicators are stopped.
		setIsHasDataView(data.size() > 0 ? true : false);
	}

	@Override
	public void onItemDelete(Object object, int position) {
		Temperature whiteRecord = (Temperature) object;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(whiteRecord);
		deleteData(jsonStr, whiteRecord.getUuid(), position);
	}

	@Override
	public void onItemEdit(Object object, int position) {
		// Passing the record under "value" needs Temperature to be Serializable or Parcelable,
		// since putExtra takes only those object types.
		Temperature whiteRecord = (Temperature) object;
		Intent mIntent = new Intent(TemperatureHistory.this,
				DailyRecordTemperatureActivity.class);
		mIntent.putExtra("selectedDate", whiteRecord.getRecorddate());
		// Along with the record date, the record and the TEMPERATURE code, the editor receives
		// mode 1.
		mIntent.putExtra("mode", 1);
		mIntent.putExtra("value", whiteRecord);
		mIntent.putExtra("code", DailyRecordActivity.TEMPERATURE);
		startActivity(mIntent);
	}

	@Override
	protected void onDelete(int position) {
		data.remove(position);
		// Keeps offset equal to the number of rows held; without the decrement the next page would
		// start one row further on.
		if (offset > 0) {
			offset--;
		}
		adapter.notifyDataSetChanged();
		setIsHasDataView(data.size() > 0 ? true : false);
	}

}
