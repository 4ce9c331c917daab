/*
 * Restores a user's treatment history from the server into two local tables and downloads any
 * attached files. doInBackground posts the user id to params[0] and inserts each returned record
 * as a treatment_history_head row. Each of that record's values is then inserted as a
 * treatment_history_content row linked by the new head id. Values of type "file" are first
 * downloaded and saved through MediaUtil, and the saved path is stored on the row. onPostExecute
 * hands the boolean result to DataHelper.findBackCallback.
 */
package com.norrivo.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.constant.WebParams;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.TreatmentHistoryContent;
import com.norrivo.net.ResponseList;
import com.norrivo.net.entity.TreatmentHistoryRecord;
import com.norrivo.utils.DataHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.MediaUtil;
import com.jalbenia.commons.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回数据
 */
public class FindBackTreatmentHistoryTask extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = "FindBackTreatmentHistoryTask";

	private String userId;
	private DataHelper dataHelper;
	private MediaUtil mediaUtil;
	
	public FindBackTreatmentHistoryTask(String userId, DataHelper dataHelper, MediaUtil mediaUtil){
		this.dataHelper = dataHelper;
		this.userId = userId;
		this.mediaUtil = mediaUtil;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		DBHelper dbHelper = AppContext.getDbHelper();
		HttpClientImp client = HttpClientImp.getHttpClient();
		NameValuePair nvp = new BasicNameValuePair("userid", userId);

		try {
			String response = client.postForString(params[0], nvp);
			ResponseList<TreatmentHistoryRecord> resp = new Gson().fromJson(response, new TypeToken<ResponseList<TreatmentHistoryRecord>>(){}.getType());
			if ("0".equals(resp.getStatus())) {
				//同步成功
				List<TreatmentHistoryRecord> contents = resp.getContent();
				for(TreatmentHistoryRecord content : contents) {
					// The insert's return value is cast to int and becomes the link key for the
					// content rows. A value of 0 or below skips this record's values, but later
					// records are still processed.
					int headid = (int)dbHelper.insert("treatment_history_head", content);
					if(headid > 0){
						for(TreatmentHistoryContent h : content.getValues()){
							h.setHeadid(headid);
							//如果是文件
							if(h.getType().equals("file")){
								// The value is a path relative to SERVER_URL. If the download
								// fails, the local file stays null, but the content row is still
								// inserted below.
								String file = getFile(mediaUtil, WebParams.SERVER_URL + h.getValue());
								h.setLocalFile(file);
							}
							dbHelper.insert("treatment_history_content", h);
						}
					}
				}
				// An exception part way through returns false and leaves the rows already inserted
				// in place.
				return true;
			}
		} catch (Exception e) {
			if (e != null && StringUtil.isNotEmpty(e.getMessage()))
				Log.e(TAG, e.getMessage());
		}
		
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		dataHelper.findBackCallback(result);
	}

	/**
	 * Opens the URL's content as a stream and saves it under the last path segment. Returns
	 * whatever saveToSd returns, or null if any step throws. The stream is closed in finally
	 * whether or not saving succeeded.
	 */
	private String getFile(MediaUtil mediaUtil, String fileUrl){
        InputStream is = null;
        String file = null;
        try {
            URL url = new URL(fileUrl);
            is = (InputStream) url.getContent();
            if(is != null) {
				String filename = getFileName(fileUrl);
                file = mediaUtil.saveToSd(is, filename, false);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch(IOException e) {
                    // Ignore
                }
            }
        }

        return file;
    }

	/**
	 * For "a/b/c.jpg" this returns "c.jpg". With no slash, lastIndexOf gives -1, so the whole
	 * string is returned. A trailing slash gives an empty name.
	 */
	public String getFileName(String url){
		return url.substring(url.lastIndexOf("/")+1);
	}	
}
