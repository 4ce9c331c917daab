/*
 * Fetches replies to feedback stored locally and merges them into the feed_back table. When that
 * table is empty, doInBackground returns null without any request. Otherwise it posts the user id
 * and the newest local reply time to params[0] and updates each returned Feedback row matched by
 * createtime. It then sets the has_feedback_reply preference to true. The result is the server's
 * list, or null on a non-"0" status or failure.
 */
package com.norrivo.asyntasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.Feedback;
import com.norrivo.net.ResponseList;
import com.norrivo.utils.SPHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取反馈回复
 */
public class GetFeedbackResponseTask extends AsyncTask<String, Void, List<Feedback>> {
	private static final String TAG = "GetFeedbackResponseTask";

	private Context context;

	public GetFeedbackResponseTask(Context context) {
		this.context = context;
	}

	@Override
	protected List<Feedback> doInBackground(String... params) {
		List<Feedback> feedbacks = null;

		DBHelper dbHelper = AppContext.getDbHelper();
		List<Feedback> list = dbHelper.queryAll("feed_back", Feedback.class);
		if (CollectionUtil.isEmpty(list))
			return feedbacks;

		//有本地反馈，同步回复
		HttpClientImp client = HttpClientImp.getHttpClient();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userid", SPHelper.getPrimaryId(context)));
		nvps.add(new BasicNameValuePair("updatetime", getMaxReplyTime()));

		try {
			String response = client.postForString(params[0], nvps);
			ResponseList<Feedback> json = new Gson().fromJson(response, new TypeToken<ResponseList<Feedback>>() {
			}.getType());

			//成功
			if ("0".equals(json.getStatus())) {
				feedbacks = json.getContent();
				if (CollectionUtil.isNotEmpty(feedbacks)) {//有反馈
					for (Feedback feedback : feedbacks) {
						// Rows are matched on createtime, not id. A reply whose createtime matches
						// no local row changes nothing, and rows sharing a createtime are all
						// updated.
						dbHelper.update("feed_back", feedback, "createtime=?", new String[]{feedback.getCreatetime()});
					}

					//标记有新回复
					SPHelper.getSP(context).edit().putBoolean("has_feedback_reply", true).commit();
				}
			}
		} catch (Exception e) {
			if (e != null && StringUtil.isNotEmpty(e.getMessage()))
				Log.e(TAG, e.getMessage());
		}

		return feedbacks;
	}

	/**
	 * Orders all feed_back rows by replytime descending and returns the first row's value. With no
	 * rows it returns "0". The cursor is closed before returning.
	 */
	private String getMaxReplyTime() {
		String replytime = "0";
		Cursor cursor = AppContext.getDb().query("feed_back", null,  null, null, null, null, "replytime desc");
		if(cursor.moveToFirst()){
			replytime = cursor.getString(cursor.getColumnIndex("replytime"));
		}
		cursor.close();
		return replytime;
	}
}
