/*
 * Shows the knowledge entries of one directory. onCreate reads the directory id and title from the
 * intent extras and starts a background request, and the result fills the list through
 * KnowledgeDetailAdapter. A progress view built in onCreate becomes the action view of a menu item
 * in the action bar. The task shows it while the request runs and hides it when the request ends.
 */
package com.norrivo.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norrivo.R;
import com.norrivo.constant.IWebParams;
import com.norrivo.net.ResponseList;
import com.norrivo.net.entity.KnowledgeDetail;
import com.norrivo.widget.adapters.KnowledgeDetailAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 点击知识主题分类(子类)后展开的详情页
 * 
 */
public class KnowledgeDetailActivity extends AbsAvtivity {
	ListView listView;
	KnowledgeDetailAdapter adapter;
	/**
	 * Extra keys the starting intent must carry; onCreate reads both straight from the extras
	 * bundle, so that bundle has to be present.
	 */
	public final static String DIRECTORY_ID = "directoryid";
	public final static String TITLE = "title";
	private View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		actionBar.setTitle(getIntent().getExtras().getString(TITLE));
		int directoryId = getIntent().getExtras().getInt(DIRECTORY_ID);
		listView = (ListView) findViewById(R.id.simple_listview);
		// Created before the task starts, so onPreExecute can toggle it even if the options menu
		// is built later.
		progressView = View.inflate(this, R.layout.widget_progress, null);
		progressView.setVisibility(View.GONE);// 默认隐藏加载进度
		new GetKnowledgeDetailTask().execute(directoryId + "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_progress, menu);
		MenuItem moreItem = menu.findItem(R.id.menu_progress);
		moreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		moreItem.setActionView(progressView);
		return true;
	}

	private class GetKnowledgeDetailTask extends AsyncTask<String, Void, List<KnowledgeDetail>> {
		private static final String TAG = "GetKnowledgeDetailTask";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);// 开始加载内容
		}

		@Override
		protected List<KnowledgeDetail> doInBackground(String... params) {
			HttpClientImp httpClientImp = HttpClientImp.getHttpClient();
			List<KnowledgeDetail> list = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("directoryid", params[0]));
			// maxupdatetime is always sent as "0", and the directory id arrives as the string
			// built in onCreate.
			nameValuePairs.add(new BasicNameValuePair("maxupdatetime", "0"));
			try {
				String responseString = httpClientImp.postForString(IWebParams.KNOWLEDGE_DETAIL, nameValuePairs);
				Gson gson = new Gson();
				ResponseList<KnowledgeDetail> responseList = gson.fromJson(responseString,
						new TypeToken<ResponseList<KnowledgeDetail>>() {
						}.getType());
				// Only status "0" yields a list; other statuses, network errors and responses that
				// cannot be parsed all return null.
				if ("0".equals(responseList.getStatus())) {
					list = responseList.getContent();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<KnowledgeDetail> result) {
			super.onPostExecute(result);
			progressView.setVisibility(View.GONE);// 完成内容加载
			// A null or empty result leaves the list without an adapter, so nothing is shown and
			// no error is reported.
			if (result != null && result.size() > 0) {
				adapter = new KnowledgeDetailAdapter(result, KnowledgeDetailActivity.this);
				listView.setAdapter(adapter);
			}
		}
	}
}
