/*
 * Downloads one user's records of one kind from the server into a local table and reports the
 * outcome to a DataHelper. doInBackground posts the user id to params[0] and parses the reply with
 * the caller-supplied type. When the status is "0", it inserts the content list into the given
 * table. onPostExecute then passes the boolean result to findBackCallback on the UI thread.
 */
package com.norrivo.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.net.ResponseList;
import com.norrivo.utils.DataHelper;
import com.google.gson.Gson;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回数据
 */
public class FindBackDataTask<T> extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = "FindBackDataTask";

	private String userId;
	private String table;
	/**
	 * Must describe a ResponseList of T, because the parsed value is assigned to ResponseList<T>
	 * and its getStatus and getContent are read.
	 */
	private Type type;
	private DataHelper dataHelper;
	
	public FindBackDataTask(String userId, String table, Type type, DataHelper dataHelper){
		this.userId = userId;
		this.table = table;
		this.type = type;
		this.dataHelper = dataHelper;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		DBHelper dbHelper = AppContext.getDbHelper();
		HttpClientImp client = HttpClientImp.getHttpClient();
		NameValuePair nvp = new BasicNameValuePair("userid", userId);

		try {
			String response = client.postForString(params[0], nvp);
			ResponseList<T> resp = new Gson().fromJson(response, type);
			if ("0".equals(resp.getStatus())) {
				List<T> contents = resp.getContent();
				//同步成功
				if (CollectionUtil.isNotEmpty(contents))
					dbHelper.insertCollection(table, contents);
				// A "0" status with an empty or missing list still returns true, so the callback
				// reports success even though nothing was inserted.
				return true;
			}
		} catch (Exception e) {
			if (e != null && StringUtil.isNotEmpty(e.getMessage()))
				Log.e(TAG, e.getMessage());
		}
		
		// Reached both when the status is not "0" and when the request, the parsing or the insert
		// throws.
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		dataHelper.findBackCallback(result);
	}

}
