/*
 * Uploads a list of records as the content of a RequestList, serialized to JSON and posted to the
 * URL in the first parameter. The reply is parsed as a ResponseState. After a status "0", time is
 * saved in shared preferences under the table name. Exceptions are logged and leave the result
 * null.
 */
package com.norrivo.asyntasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.net.RequestList;
import com.norrivo.net.ResponseState;
import com.norrivo.utils.SPHelper;
import com.google.gson.Gson;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.StringUtil;

import java.util.List;

/**
 * 用于上传
 *
 * @param <E>
 */
public class UploadDatasTask<E> extends AsyncTask<String, Void, ResponseState> {
	private static final String TAG = "UploadDataTask";
	List<E> datas;
	String table;
	/**
	 * This value is stored as-is under the table key after a successful upload.
	 */
	String time;
	Context context;

	public UploadDatasTask(List<E> datas, String table, String time, Context context) {
		super();
		this.datas = datas;
		this.table = table;
		this.time = time;
		this.context = context;
	}

	@Override
	protected ResponseState doInBackground(String... params) {
		RequestList<E> list = new RequestList<E>();
		list.setContent(datas);
		HttpClientImp hc = HttpClientImp.getHttpClient();
		ResponseState state = null;
		try {
			Gson gson = new Gson();
			// The same Gson instance serializes the request and parses the reply.
			String json = hc.postForString(params[0], gson.toJson(list));

			state = gson.fromJson(json, ResponseState.class);
		} catch (Exception e) {
			if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
				Log.e(TAG, e.getMessage());
			}
		}
		return state;
	}

	@Override
	protected void onPostExecute(ResponseState result) {
		super.onPostExecute(result);
		if (result != null && "0".equals(result.getStatus())) { // 更新成功
			// Only a "0" status writes the preference; after a failure or exception, the stored
			// value for this table is unchanged.
			SPHelper.getSP(context).edit().putString(table, time).commit();
		}
	}

}
