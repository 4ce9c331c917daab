/*
 * Lists the current user's exchanged items fetched from a server endpoint. initView must run
 * before initData, because initData sets the adapter on the ListView that initView looks up.
 * initData starts with an empty list, so the empty image shows, and then getData sends a GET with
 * the user's patient id. A successful reply refreshes the adapter with the returned gifts, and a
 * failure shows a toast. The menu text opens ShowKnowledgeActivity with mode 4.
 */
package com.norrivo.app.activity.person_info;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.CommonActivity;
import com.norrivo.app.activity.daily_record.ShowKnowledgeActivity;
import com.norrivo.app.adapters.ExchangeAdapter;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.ExchangeItem;
import com.norrivo.entity.ExchangeSummary;
import com.norrivo.utils.GsonRequest;
import com.norrivo.utils.ToastHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.garvinia.net_utils.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class ExchangeActivity extends CommonActivity {
	
	
	private ListView mListView;
	private List<ExchangeItem> mList;
	private ImageView mEmptyView;
	private ExchangeAdapter mAdapter;
	/**
	 * Tag under which the request is queued in AppContext.
	 */
	private static final String EXCHANGE_RECORD = "exchange_record";

	
	@Override
	public void initView() {
		setContentView(R.layout.activity_exchange);
		setTitle("我的兑换");
		setBack();
		mListView = (ListView) findViewById(R.id.exchange_list);
		mEmptyView = (ImageView) findViewById(R.id.exchange_empty);
		// The ListView shows this image whenever the adapter has no rows, including before the
		// reply arrives and after a failed load.
		mListView.setEmptyView(mEmptyView);
		addItem("订单说明");
		findViewById(R.id.menu_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExchangeActivity.this, ShowKnowledgeActivity.class);
				intent.putExtra("mode", 4);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		// The list starts empty, so the empty view is visible until data arrives.
		mList = new ArrayList<ExchangeItem>();
		mAdapter = new ExchangeAdapter(this, mList, R.layout.item_exchange);
		mListView.setAdapter(mAdapter);
		getData();
	}

	@Override
	public void setListener() {
	}
	
	private void getData() {
		// The patient id is appended as a query parameter, so getUser_2 must return a user when
		// this runs.
		GsonRequest<ResponseEntity<ExchangeSummary>> request = new GsonRequest<>(Request.Method.GET,
				WebParams.EXCHANGE_RECORD+ "?userid=" + AppContext.getInstance().getUser_2().getPatientid() ,
				new TypeToken<ResponseEntity<ExchangeSummary>>(){}.getType(),
				null,
				null,
				new Response.Listener<ResponseEntity<ExchangeSummary>>() {
			@Override
			public void onResponse(ResponseEntity<ExchangeSummary> response) {
				// Status 0 counts as success. A null response shows the literal "null", and any
				// other status shows the server's errmsg.
				if(response != null && response.getStatus() == 0) {
					// mList is replaced with the server's list, not filled in place, and the
					// adapter is handed the new list.
					mList = response.getContent().getMyGifts();
					mAdapter.refresh(mList);
				} else {
					ToastHelper.show(ExchangeActivity.this, (response != null) ? response.getErrmsg() : "null");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// String.valueOf turns a null message into the text "null" for the log.
				Log.i("==", String.valueOf(error.getMessage()));
				ToastHelper.show(ExchangeActivity.this, error.getMessage());
			}
		});
		AppContext.getInstance().addRequest(request, EXCHANGE_RECORD);
	}
}
