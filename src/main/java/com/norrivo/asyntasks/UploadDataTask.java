/*
 * Posts either a raw JSON string or a list of form pairs, whichever constructor set it, to the URL
 * in the first parameter and returns the parsed ResponseState. A non-empty JSON string takes
 * precedence. With neither set, no request is made and null is returned. Errors are logged and
 * also give null.
 */
package com.norrivo.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.net.ResponseState;
import com.google.gson.Gson;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class UploadDataTask extends AsyncTask<String, Void, ResponseState> {
	private static final String TAG = "UploadDataTask";
	private String json;
	private List<NameValuePair> nameValuePairs;

	public UploadDataTask(String json) {
		this.json = json;
	}

	public UploadDataTask(List<NameValuePair> nameValuePairs) {
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	protected ResponseState doInBackground(String... params) {
		HttpClientImp hc = HttpClientImp.getHttpClient();
		ResponseState state = null;
		// Each constructor sets only one field, so exactly one branch can run for a given
		// instance.
		if (StringUtil.isNotEmpty(json)) {
			try {
				// The local json holds the server reply and shadows the field; this.json is the
				// body being sent.
				String json = hc.postForString(params[0], this.json);
				
				Gson gson = new Gson();
				state = gson.fromJson(json, ResponseState.class);
			} catch (Exception e) {
				if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
					Log.e(TAG, e.getMessage());
				}
			}
		} else if (CollectionUtil.isNotEmpty(nameValuePairs)) {
			try {
				String json = hc.postForString(params[0], this.nameValuePairs);
				
				Gson gson = new Gson();
				state = gson.fromJson(json, ResponseState.class);
			} catch (Exception e) {
				if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		return state;
	}
}
