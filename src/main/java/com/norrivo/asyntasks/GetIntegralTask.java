/*
 * Syncs the user's points with the server. It posts the user id and the locally stored updated
 * integral to params[0]. A "0" status replaces the integral table's contents with the parsed
 * response. The result is the parsed response, or the previously stored row if the request or
 * parsing throws.
 */
package com.norrivo.asyntasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.table.Integral;
import com.norrivo.utils.SPHelper;
import com.google.gson.Gson;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 同步积分
 */
public class GetIntegralTask extends AsyncTask<String, Void, Integral>{
	private static final String TAG = "SyncIntegralTask";

	private Context context;
	public GetIntegralTask(Context context){
		this.context = context;
	}

	@Override
	protected Integral doInBackground(String... params) {
		String userId = SPHelper.getPrimaryId(context);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userid", userId));
		//更新当前存在的积分，如果不存在则为0
		Integral integral = AppContext.getDbHelper().query("integral", Integral.class, null, null);
		// Sends "0" when no local row exists. Otherwise it sends the stored value turned into a
		// string by concatenation, e.g. 120 becomes "120".
		nvps.add(new BasicNameValuePair("integral", (integral == null ? "0" : "" + integral.getUpdatedintegral())));
		HttpClientImp client = HttpClientImp.getHttpClient();

		try {
			String response = client.postForString(params[0], nvps);
			integral = new Gson().fromJson(response, Integral.class);
			//如果请求已成功，则更新
			if("0".equals(integral.getStatus())){
				AppContext.getDbHelper().delete("integral");
				AppContext.getDbHelper().insert("integral", integral);
			}
		} catch(Exception e) {
			if (e != null && StringUtil.isNotEmpty(e.getMessage()))
				Log.e(TAG, e.getMessage());
		}
		return integral;
	}
}
