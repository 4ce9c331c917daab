/*
 * Lists ultrasound records page by page with pull-to-refresh and load-more. Both gestures call the
 * inherited loader with offset, and the reply arrives in responseSuccess or responseError. A reply
 * at offset 0 replaces the rows; any later reply is appended. Deleting sends the record as JSON to
 * deleteData, and onDelete then drops the row and lowers offset.
 */
package com.norrivo.app.activity.daily_record.historyrecord;

import android.support.v4.widget.SwipeRefreshLayout;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordHistoryDataActivity;
import com.norrivo.app.adapters.daily_record.DailyRecordUltrasonicAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.entity.BUltraRecord;
import com.norrivo.entity.DailyRecordBean.BUltraRecordList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * B超记录历史
 */
public class BUltraRecordHistory extends DailyRecordHistoryDataActivity implements OnRecordDeleteListener{

	private List<BUltraRecord> data;
	private BUltraRecordList content;
	/**
	 * Start index of the next page request; a refresh resets it to 0 and each successful load sets
	 * it to data.size().
	 */
	private int offset = 0;
	protected void init() {
		data = new ArrayList<BUltraRecord>();
		adapter =new DailyRecordUltrasonicAdapter(this, data, R.layout.daily_record_history_ultrasonic);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				loadBUltrasonicData(offset, TOTAL_PER_PAGE);
			}
		});

		listView.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadBUltrasonicData(offset, TOTAL_PER_PAGE);
			}
		});
	}

	@Override
	public void responseSuccess(Object responseJson) {
		swipeRefreshLayout.setRefreshing(false);
		listView.stopLoadMore();
		content = (BUltraRecordList) responseJson;
		if (content != null) {
			// Offset 0 means a refresh, so the first page replaces the old rows instead of being
			// added after them.
			if (offset == 0) {
				data.clear();
			}
			data.addAll(content.getList());
			adapter.notifyDataSetChanged();
			// Example: with 10 rows held and a total of 25, offset becomes 10, load-more stays
			// enabled, and the next request starts at row 10.
			offset = data.size();
			if(offset >= content.getTotal()){
				listView.setPullLoadAll(true);
			}else{
				listView.setPullLoadAll(false);
			}
		}
		setIsHasDataView(data.size() > 0 ? true :false);
	}

	@Override
	public void responseError() {
		swipeRefreshLayout.setRefreshing(false);
		listView.stopLoadMore();
		setIsHasDataView(data.size() > 0 ? true :false);
	}

	@Override
	public void onItemDelete(Object object,int position) {
		BUltraRecord mBUltraRecord = (BUltraRecord) object;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(mBUltraRecord);
		deleteData(jsonStr, mBUltraRecord.getUuid(), position);
	}

	@Override
	protected void onDelete(int position) {
		data.remove(position);
		// Keeps offset equal to the rows held so the next page starts right after them; the guard
		// keeps it from going below 0.
		if (offset > 0) {
			offset--;
		}
		adapter.notifyDataSetChanged();
		setIsHasDataView(data.size() > 0 ? true :false);
	}
}
