/*
 * Pulls task library records from the server and upserts them into task_lib in the background. The
 * request sends the table's newest update time to the URL in the first execute parameter. A
 * ResponseList of Task with status "0" is written row by row: an existing id is updated and a new
 * id is inserted. Exceptions are logged, and the parsed list or null is returned.
 */
package com.norrivo.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.Task;
import com.norrivo.net.ResponseList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTaskLibTask extends AsyncTask<String, Void, List<Task>> {
	private static final String TAG = "GetTaskLibTask";

	@Override
	protected List<Task> doInBackground(String... params) {
		DBHelper dbHelper = AppContext.getDbHelper();
		HttpClientImp hc = HttpClientImp.getHttpClient();
		// maxupdatetime carries the latest update time found in task_lib.
		NameValuePair nameValuePair = new BasicNameValuePair("maxupdatetime", dbHelper.getTableMaxUpdateTime("task_lib"));
		List<Task> tasks = null;
		try {
			String json = hc.postForString(params[0], nameValuePair);
			
			Gson gson = new Gson();
			ResponseList<Task> list = gson.fromJson(json, new TypeToken<ResponseList<Task>>() {
			}.getType());
			// When the status is not "0", tasks stays null and the table is untouched.
			if ("0".equals(list.getStatus())) {
				tasks = list.getContent();
				if (CollectionUtil.isNotEmpty(tasks)) {
					for (Task t : tasks) {
						// The id lookup only picks the write path; the row is replaced by the
						// server copy whenever it exists.
						Task tt = dbHelper.query("task_lib", Task.class, "id=?", new String[] { t.getId() });
						if (tt != null) {
							dbHelper.update("task_lib", t, "id=?", new String[] { t.getId() });
						} else {
							dbHelper.insert("task_lib", t);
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
