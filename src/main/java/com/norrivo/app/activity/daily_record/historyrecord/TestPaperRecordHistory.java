/*
 * Shows test paper records in a paged list with refresh, load-more and delete, and also reloads
 * from the first page whenever the screen resumes after its first resume. Every load goes through
 * loadTestPaperData with offset. responseSuccess replaces the rows when offset is 0, appends them
 * otherwise, and sets offset to the row count. Deleting passes the record's JSON and uuid to
 * deleteData, and onDelete removes the row.
 */
package com.norrivo.app.activity.daily_record.historyrecord;

import android.support.v4.widget.SwipeRefreshLayout;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordHistoryDataActivity;
import com.norrivo.app.adapters.daily_record.DailyRecordPaperAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.entity.DailyRecordBean.TestPaperRecordList;
import com.norrivo.entity.TestPaperRecord;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 试纸记录历史
 */
public class TestPaperRecordHistory extends DailyRecordHistoryDataActivity implements OnRecordDeleteListener{

	private List<TestPaperRecord> data;
	private TestPaperRecordList content;
	/**
	 * Start index for the next request; set to data.size() by each successful load and reset to 0
	 * by a refresh or resume.
	 */
	private int offset = 0;
	/**
	 * 0 until the first onResume, then 1 for the life of the activity.
	 */
	private int isFirstTimeFlag = 0;
	protected void init() {
		data = new ArrayList<TestPaperRecord>();
		adapter = new DailyRecordPaperAdapter(this,data,R.layout.daily_record_test_paper);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				loadTestPaperData(offset, TOTAL_PER_PAGE);
			}
		});

		listView.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadTestPaperData(offset, TOTAL_PER_PAGE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reload from the first page on every resume except the first one
		if(isFirstTimeFlag != 0){
			// Re-enables load-more before the reload; responseSuccess sets it again from the new
			// total.
			listView.setPullLoadAll(false);
			// Offset 0 makes responseSuccess clear the old rows instead of appending the reloaded
			// page.
			offset = 0;
			loadTestPaperData(offset, TOTAL_PER_PAGE);
		}else{
			isFirstTimeFlag = 1;
		}

	}

	
	@Override
	public void responseSuccess(Object responseJson) {
		swipeRefreshLayout.setRefreshing(false);
		listView.stopLoadMore();
		content = (TestPaperRecordList) responseJson;
		if (content != null) {
			// Offset 0 comes from a refresh or a resume reload, so the old rows are dropped first.
			if (offset == 0) {
				data.clear();
			}
			data.addAll(content.getList());
			adapter.notifyDataSetChanged();
			offset = data.size();
			// Example: 10 rows held against a total of 10 turns load-more off; against 14 it stays
			// on for a request from row 10.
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
		TestPaperRecord mTestPaperRecord = (TestPaperRecord) object;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(mTestPaperRecord);
		deleteData(jsonStr, mTestPaperRecord.getUuid(), position);
	}

	@Override
	protected void onDelete(int position) {
		data.remove(position);
		// Lowering offset with the row count means the next page starts right after the rows that
		// remain.
		if (offset > 0) {
			offset--;
		}
		adapter.notifyDataSetChanged();
		setIsHasDataView(data.size() > 0 ? true :false);
	}
}
