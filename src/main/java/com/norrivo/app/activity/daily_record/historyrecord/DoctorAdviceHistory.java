/*
 * Shows doctor's orders in a paged list. A pull to refresh resets offset to 0 and reloads;
 * load-more requests the next page from offset. responseSuccess either replaces or extends the
 * rows depending on whether offset is 0, updates offset to the row count and turns load-more off
 * once the server's total is reached. Deleting passes the record as JSON and its uuid to
 * deleteData; onDelete then takes the row out.
 */
package com.norrivo.app.activity.daily_record.historyrecord;

import android.support.v4.widget.SwipeRefreshLayout;

import com.norrivo.R;
import com.norrivo.app.activity.daily_record.DailyRecordHistoryDataActivity;
import com.norrivo.app.adapters.daily_record.DailyRecordDoctorCommentAdapter;
import com.norrivo.app.views.AdListView.AdLoadMoreListView;
import com.norrivo.entity.DailyRecordBean.DoctorAdviceRecordList;
import com.norrivo.entity.DoctorComment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 医嘱列表
 */
public class DoctorAdviceHistory extends DailyRecordHistoryDataActivity implements
		OnRecordDeleteListener {

	private List<DoctorComment> data;
	private DoctorAdviceRecordList content;
	/**
	 * Equal to data.size() after every successful load; reset to 0 only by a refresh.
	 */
	private int offset = 0;

	protected void init() {
		data = new ArrayList<DoctorComment>();
		adapter = new DailyRecordDoctorCommentAdapter(this, data,
				R.layout.daily_record_history_doctor_comment);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				loadDoctorAdviceData(offset, TOTAL_PER_PAGE);
			}
		});

		listView.setOnLoadMoreListener(new AdLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadDoctorAdviceData(offset, TOTAL_PER_PAGE);
			}
		});
	}

	@Override
	public void responseSuccess(Object responseJson) {
		swipeRefreshLayout.setRefreshing(false);
		listView.stopLoadMore();
		content = (DoctorAdviceRecordList) responseJson;
		if (content != null) {
			// Offset 0 marks a fresh load, so the previous rows are dropped rather than shown
			// twice.
			if (offset == 0) {
				data.clear();
			}
			data.addAll(content.getList());
			adapter.notifyDataSetChanged();
			offset = data.size();
			// Example: 20 rows held against a total of 20 disables load-more; 20 against 35 keeps
			// it on for a request from row 20.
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
		// A failed load keeps the current rows and only ends both loading indicators.
		setIsHasDataView(data.size() > 0 ? true : false);
	}
	
	@Override
	public void onItemDelete(Object object, int position) {
		DoctorComment doctorComment = (DoctorComment)object;
		Gson gson = new Gson();
		String jsonStr = gson.toJson(doctorComment);
		deleteData(jsonStr, doctorComment.getUuid(), position);
	}
	@Override
	protected void onDelete(int position) {
		data.remove(position);
		// Keeps offset in step with the row count so paging continues after the last remaining
		// row.
		if (offset > 0) {
			offset--;
		}
		adapter.notifyDataSetChanged();
		setIsHasDataView(data.size() > 0 ? true : false);
	}
}
