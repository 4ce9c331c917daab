/*
 * Shows monitoring records in a paged list with pull-to-refresh and load-more, both of which call
 * loadDailyRecordData from offset. responseSuccess clears the rows when offset is 0 and appends
 * otherwise, then moves offset to the row count. A delete turns the record into JSON for the
 * inherited deleteData, and onDelete removes the row from the list.
 */
package com.norrivo.app.activity.daily_record.historyrecord;

import android.support.v4.widget.SwipeRefreshLayout;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordHistoryDataActivity;
import com.norrivo.app.adapters.daily_record.DailyRecordRecordAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.entity.DailyRecord;
import com.norrivo.entity.DailyRecordBean.DailyRecordList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 监测记录历史
 *
 */
public class DailyRecordHistory extends DailyRecordHistoryDataActivity implements  OnRecordDeleteListener{

	private List<DailyRecord> data;
	private DailyRecordList content;
	/**
	 * Next start index to request; 0 after a refresh, otherwise the number of rows already loaded.
	 */
	private int offset = 0;
	
	@Override
	protected void init() {
		data = new ArrayList<DailyRecord>();
		adapter =new DailyRecordRecordAdapter(this, data, R.layout.daily_record_history_record);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				loadDailyRecordData(offset, TOTAL_PER_PAGE);
			}
		});

		listView.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadDailyRecordData(offset, TOTAL_PER_PAGE);
			}
		});
	}
	
	@Override
	public void responseSuccess(Object responseJson) {
		swipeRefreshLayout.setRefreshing(false);
		listView.stopLoadMore();
		content = (DailyRecordList) responseJson;
		if (content != null) {
			// A refresh has set offset to 0, so the old rows are cleared before the first page is
			// added.
			if (offset == 0) {
				data.clear();
			}
			data.addAll(content.getList());
			adapter.notifyDataSetChanged();
			offset = data.size();
			// Example: total 12 and 12 rows held gives offset 12, so load-more is turned off; with
			// 8 rows held it stays on.
			if(offset >= content.getTotal()){
				listView.setPullLoadAll(true);
			}else{
				listView.setPullLoadAll(false);
			}
		}
		// Runs on a null reply too, so the empty view follows whatever rows are still held.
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
		DailyRecord mDailyRecord = (DailyRecord) object;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(mDailyRecord);
		deleteData(jsonStr, mDailyRecord.getUuid(), position);
	}

	@Override
	protected void onDelete(int position) {
		data.remove(position);
		// Decrementing keeps offset matched to data.size(), so the next page is requested from
		// just after the remaining rows.
		if (offset > 0) {
			offset--;
		}
		adapter.notifyDataSetChanged();
		setIsHasDataView(data.size() > 0 ? true :false);
	}

}
