/*
 * Shows leucorrhea test records in a paged list with pull-to-refresh and load-more, both calling
 * loadWhiteData from offset. responseSuccess clears the list when offset is 0, appends the page
 * and sets offset to the row count. Load-more stops once the server's total is reached. Deleting
 * sends the record's JSON and uuid to deleteData; onDelete then drops the row.
 */
package com.norrivo.app.activity.daily_record.historyrecord;

import android.support.v4.widget.SwipeRefreshLayout;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordHistoryDataActivity;
import com.norrivo.app.adapters.daily_record.DailyRecordWhiteAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.entity.DailyRecordBean.WhiteRecordList;
import com.norrivo.entity.WhiteRecord;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 白带检查记录历史
 */
public class WhiteRecordHistory extends DailyRecordHistoryDataActivity implements OnRecordDeleteListener{

	private List<WhiteRecord> data;
	private WhiteRecordList content;
	/**
	 * Next start index to request; 0 after a refresh, otherwise the count of rows already loaded.
	 */
	private int offset = 0;

	protected void init() {
		data = new ArrayList<WhiteRecord>();
		adapter = new DailyRecordWhiteAdapter(this, data, R.layout.daily_record_history_white);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				loadWhiteData(offset, TOTAL_PER_PAGE);
			}
		});

		listView.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadWhiteData(offset, TOTAL_PER_PAGE);
			}
		});
	}


	@Override
	public void responseSuccess(Object responseJson) {
		swipeRefreshLayout.setRefreshing(false);
		listView.stopLoadMore();
		content = (WhiteRecordList) responseJson;
		if (content != null) {
			// Offset 0 marks a refresh, so the new first page replaces the old rows.
			if (offset == 0) {
				data.clear();
			}
			data.addAll(content.getList());
			adapter.notifyDataSetChanged();
			offset = data.size();
			// Example: 6 rows held and a total of 6 turn load-more off; with a total of 9 it stays
			// on, asking from row 6.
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
		// A failed load keeps the rows already shown and only stops both loading indicators.
		setIsHasDataView(data.size() > 0 ? true :false);
	}

	@Override
	public void onItemDelete(Object object,int position) {
		WhiteRecord mWhiteRecord = (WhiteRecord)object;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(mWhiteRecord);
		deleteData(jsonStr,mWhiteRecord.getUuid(),position);
	}

	@Override
	protected void onDelete(int position) {
		data.remove(position);
		// Keeps offset matched to data.size() so paging continues after the remaining rows; the
		// guard keeps it from going below 0.
		if (offset > 0) {
			offset--;
		}
		adapter.notifyDataSetChanged();
		setIsHasDataView(data.size() > 0 ? true :false);
	}

}
