/*
 * Fetches task queue entries from the server, stores the ones not yet present in task_queue_lib,
 * and then broadcasts on_insert_task_queue. The constructor's init flag picks the request. In init
 * mode only the model number is sent, and once a non-empty list arrives, queue rows starting today
 * or later are deleted first. Otherwise the user id and the table's latest update time are sent.
 * Entries whose task id TaskHelper.needDelete flags are skipped. The broadcast fires only after a
 * status "0" reply with a non-empty list.
 */
package com.norrivo.asyntasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.TaskQueue;
import com.norrivo.net.ResponseList;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;
import com.norrivo.utils.TaskHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTaskQueueTask extends AsyncTask<String, Void, List<TaskQueue>> {
	private static final String TAG = "GetTaskQueueTask";
	private Context context;
	/**
	 * When true, initType is sent as "model" and today's and later queue rows are replaced; when
	 * false, the request is scoped to the user and to the stored max update time.
	 */
	private boolean init;
	private int initType;

	public GetTaskQueueTask(Context context, boolean init, int initType) {
		super();
		this.context = context;
		this.init = init;
		this.initType = initType;
	}

	@Override
	protected List<TaskQueue> doInBackground(String... params) {
		DBHelper dbHelper = AppContext.getDbHelper();
		TaskHelper taskHelper = new TaskHelper(context);

		HttpClientImp hc = HttpClientImp.getHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (init) {
			nameValuePairs.add(new BasicNameValuePair("model", initType + ""));
		} else {
			nameValuePairs.add(new BasicNameValuePair("userid", SPHelper.getPrimaryId(context)));
			nameValuePairs.add(new BasicNameValuePair("maxupdatetime", dbHelper.getTableMaxUpdateTime("task_queue_lib")));
		}

		List<TaskQueue> tasks = null;
		try {
			String json = hc.postForString(params[0], nameValuePairs);
			
			Gson gson = new Gson();
			ResponseList<TaskQueue> list = gson.fromJson(json, new TypeToken<ResponseList<TaskQueue>>() {
			}.getType());
			if ("0".equals(list.getStatus())) {
				tasks = list.getContent();
				if (CollectionUtil.isNotEmpty(tasks)) {
					if (init) {
						// This runs only after a non-empty reply, so a failed or empty init fetch
						// keeps the current queue; rows dated before today are never removed here.
						dbHelper.delete("task_queue_lib", "date(startdate)>=?", new String[] { DateUtil.formatDate(new Date()) });
					}
					for (TaskQueue t : tasks) {
						// 是否需要删除
						if (!taskHelper.needDelete(t.getTaskid())) {
							// Existing rows are never updated: an entry is inserted only when no
							// row has the same task id and start date, so repeated syncs add no
							// duplicates for that pair.
							TaskQueue tt = dbHelper.query("task_queue_lib", TaskQueue.class, "taskid=? and date(startdate)=?", new String[] { t.getTaskid(), t.getStartdate() });
							if (tt == null) {
								dbHelper.insert("task_queue_lib", t);
							}
						}
					}
					// 通知
					context.sendBroadcast(new Intent("com.norrivo.intent.action.on_insert_task_queue"));
				}
			}
		} catch (Exception e) {
			if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
				Log.e(TAG, e.getMessage());
			}
		}
		return tasks;
	}

}
