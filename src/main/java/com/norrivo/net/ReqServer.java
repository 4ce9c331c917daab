/*
 * Runs form POST or JSON POST requests on a new background thread and parses the reply body with
 * Gson into the class given at construction. It reports each request to an Android Handler by
 * message code. Both doReq overloads feed dealResponse, which sends what=1 with the parsed object
 * in obj when the reply's status equals SUCCESS. It sends what=0 with no object when the status
 * differs or parsing throws. An empty or missing body gives what=2. A static helper checks for an
 * active network.
 */
package com.norrivo.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.jalbenia.commons.net.HttpClientImp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ReqServer<T> {
	/**
	 * Target type for the parse in dealResponse; msg.obj holds an instance of this class, not of
	 * T.
	 */
	private Class<?> cls;
	private Gson gson;
	/**
	 * Compared by string equality with the reply's status, so only exactly "0" leads to what=1.
	 */
	private static final String SUCCESS="0";

	public ReqServer(Class<?> cls) {
		this.gson = new Gson();
		this.cls = cls;
	}

	public void doReq(final String url,final Map<String, String> params,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				String result = reqGet(url, params);
				// reqGet returns "" on a non-200 status or any I/O failure, so those cases also
				// end as what=2.
				if (!result.equals("")) {
					dealResponse(handler, result);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * The same with a JSON body (the upload calls): the answer comes back to the handler in the
	 * same way.
	 */
	public void doReq(final String url, final String json, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					// Any exception from the shared client is printed and leaves result null,
					// which the check below treats like an empty body.
					result = HttpClientImp.getHttpClient().postForString(url, json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null && !result.equals("")) {
					dealResponse(handler, result);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	private void dealResponse(Handler handler, String result) {
		// The message is sent in finally on every path, so the handler gets exactly one message
		// per parsed reply; what stays 0 when the status check fails or a parse throws, e.g. a
		// null status throws on equals and ends as what=0.
		Message msg = handler.obtainMessage();
		try {
			ResponseState rs=gson.fromJson(result, ResponseState.class);
			if(rs.getStatus().equals(SUCCESS)){
				Object obj = gson.fromJson(result, cls);
				if(obj!=null){
					msg.what = 1;
					msg.obj = gson.fromJson(result, cls);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			msg.sendToTarget();
		}
	}

	private String reqGet(String url, Map<String, String> params) {
		String result = "";
		// Query-style string built only for the log line; the request itself carries the pairs as
		// a form body.
		StringBuilder strBul = new StringBuilder(url + "?");
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				param.add(new BasicNameValuePair(key, params.get(key)));
				strBul.append(key + "=" + params.get(key) + "&");
			}
		}
		// Drops the last character: the trailing "&" after the final pair, or the "?" when params
		// is null or empty, e.g. "u?a=1&" becomes "u?a=1".
		strBul.setLength(strBul.length() - 1);
		Log.i("reqGet_request", url + "-----" + strBul.toString());

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));

			HttpResponse httpResponse = httpClient.execute(httpPost);

			HttpEntity httpEntity = httpResponse.getEntity();

			String str = EntityUtils.toString(httpEntity);

			// The body is read before the status check, so a non-200 reply is consumed but
			// discarded and result stays "".
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = str;
			}

			Log.e("reqGet_result", url + "-----" + result);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static boolean isNetworkAvialible(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only tests that an active network entry exists, not whether it is connected.
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
		return activeNetInfo != null;

	}
}
