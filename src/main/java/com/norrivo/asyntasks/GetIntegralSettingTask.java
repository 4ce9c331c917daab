/*
 * Fetches integral settings with a plain GET to params[0]. When the status is "0", it replaces the
 * contents of integral_setting with that single object. The parsed object is returned whatever its
 * status, or null if the request or parsing throws.
 */
package com.norrivo.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.table.IntegralSetting;
import com.google.gson.Gson;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.StringUtil;

/**
 * 同步积分配置
 */
public class GetIntegralSettingTask extends AsyncTask<String, Void, IntegralSetting>{
	private static final String TAG = "SyncIntegralSettingTask";

	@Override
	protected IntegralSetting doInBackground(String... params) {
		HttpClientImp client = HttpClientImp.getHttpClient();
		//不传参
		IntegralSetting integralSetting = null;

		try {
			String response = client.getForString(params[0]);
			integralSetting = new Gson().fromJson(response, IntegralSetting.class);
			//更新成功
			if("0".equals(integralSetting.getStatus())){
				// Deleting before inserting keeps just the newest settings row. If the insert then
				// fails, the table is left empty.
				AppContext.getDbHelper().delete("integral_setting");
				AppContext.getDbHelper().insert("integral_setting", integralSetting);
			}
		} catch(Exception e) {
			if (e != null && StringUtil.isNotEmpty(e.getMessage()))
				Log.e(TAG, e.getMessage());
		}
		return integralSetting;
	}
}
