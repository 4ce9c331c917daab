/*
 * Syncs the child_task_lib table from the server step by step. The table's latest update time is
 * posted as "maxupdatetime". Each returned ChildTask is matched by id and then inserted or
 * updated, so running the sync again does not duplicate rows. The result is the server's list, or
 * null on a non-"0" status or any exception.
 */
package com.norrivo.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.ChildTask;
import com.norrivo.net.ResponseList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 同步子任务库
 */
public class GetChildTaskLibTask extends AsyncTask<String, Void, List<ChildTask>> {
    private static final String TAG = "GetChildTaskLibTask";

    @Override
    protected List<ChildTask> doInBackground(String... params) {
        DBHelper dbHelper = AppContext.getDbHelper();
        HttpClientImp client = HttpClientImp.getHttpClient();
        NameValuePair nvp = new BasicNameValuePair("maxupdatetime",
                dbHelper.getTableMaxUpdateTime("child_task_lib"));
        // Left null unless the status is "0". On success it holds the response content, which may
        // itself be empty or null.
        List<ChildTask> contents = null;
        try {
            String response = client.postForString(params[0], nvp);
            ResponseList<ChildTask> resp = new Gson().fromJson(response, new TypeToken<ResponseList<ChildTask>>(){}.getType());
            if ("0".equals(resp.getStatus())) {
                //同步成功
                contents = resp.getContent();
                if (CollectionUtil.isNotEmpty(contents)) {
					for(ChildTask childTask : contents){
						// Looks up one row per returned item. The "id=?" selection means ids are
						// compared as string arguments.
						ChildTask dbChildTask = dbHelper.query("child_task_lib", ChildTask.class, "id=?", new String[]{childTask.getId()});
						if(dbChildTask == null){//如果不存在，则添加
							dbHelper.insert("child_task_lib", childTask);
						}else{//如果已存在，则更新
							dbHelper.update("child_task_lib", childTask, "id=?", new String[]{childTask.getId()});
						}
					}
                }
            }
        } catch (Exception e) {
            if (e != null && StringUtil.isNotEmpty(e.getMessage()))
                Log.e(TAG, e.getMessage());
        }

        // A failure inside the loop is caught, so earlier rows remain written and the partly
        // applied list is still returned.
        return contents;
    }
}
