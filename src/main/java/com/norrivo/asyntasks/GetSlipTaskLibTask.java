/*
 * Fetches slip task records from the server and upserts them into slip_task_lib on a background
 * thread. doInBackground posts the newest stored update time to the URL passed as the first
 * execute parameter and parses the reply as a ResponseList of SlipTask. On status "0" it updates
 * rows whose id already exists and inserts the others. Any exception is only logged, and the
 * method returns the parsed list, or null if parsing never got that far.
 */
package com.norrivo.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.SlipTask;
import com.norrivo.net.ResponseList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSlipTaskLibTask extends AsyncTask<String, Void, List<SlipTask>> {
	private static final String TAG = "GetCheckTaskLibTask";

	@Override
	protected List<SlipTask> doInBackground(String... params) {
		DBHelper dbHelper = AppContext.getDbHelper();
		HttpClientImp hc = HttpClientImp.getHttpClient();
		// The newest update time already stored in slip_task_lib is sent as maxupdatetime, so the
		// request states how far the local copy reaches.
		NameValuePair nameValuePair = new BasicNameValuePair("maxupdatetime", dbHelper.getTableMaxUpdateTime("slip_task_lib"));
		List<SlipTask> tasks = null;
		try {
			String json = hc.postForString(params[0], nameValuePair);
			
			Gson gson = new Gson();
			ResponseList<SlipTask> list = gson.fromJson(json, new TypeToken<ResponseList<SlipTask>>() {
			}.getType());
			// Any other status leaves tasks null and writes nothing to the table.
			if ("0".equals(list.getStatus())) {
				tasks = list.getContent();
				if (CollectionUtil.isNotEmpty(tasks)) {
					for (SlipTask t : tasks) {
						// Looking up by id decides between update and insert, so fetching the same
						// record again overwrites its row and adds no duplicate.
						SlipTask task = dbHelper.query("slip_task_lib", SlipTask.class, "id=?", new String[] { t.getId() });
						if (task != null) {
							dbHelper.update("slip_task_lib", t, "id=?", new String[] { t.getId() });
						} else {
							dbHelper.insert("slip_task_lib", t);
						}
					}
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
