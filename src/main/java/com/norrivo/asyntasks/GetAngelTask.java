/*
 * Syncs the spreadangel table from the server step by step. It sends the table's latest update
 * time as "maxupdatetime". Each returned Angel is looked up by id and either inserted or updated,
 * so repeating the sync does not duplicate rows. The task's result is the server's list, or null
 * when the status is not "0" or anything throws.
 */
package com.norrivo.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.Angel;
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
 * 同步天使
 */
public class GetAngelTask extends AsyncTask<String, Void, List<Angel>> {
    private static final String TAG = "GetAngelTask";

    @Override
    protected List<Angel> doInBackground(String... params) {
        DBHelper dbHelper = AppContext.getDbHelper();
        HttpClientImp client = HttpClientImp.getHttpClient();
        NameValuePair nvp = new BasicNameValuePair("maxupdatetime",
                dbHelper.getTableMaxUpdateTime("spreadangel"));
        // Stays null unless the status is "0". With a "0" status, it is whatever content the
        // response held, which may be empty or null.
        List<Angel> contents = null;
        try {
            String response = client.postForString(params[0], nvp);
            ResponseList<Angel> resp = new Gson().fromJson(response, new TypeToken<ResponseList<Angel>>(){}.getType());
            if ("0".equals(resp.getStatus())) {
                //同步成功
                contents = resp.getContent();
                if (CollectionUtil.isNotEmpty(contents)) {
                    for(Angel angel : contents) {
                        // Costs one query per returned row, and ids are matched as strings through
                        // the "id=?" argument.
                        Angel dbAngel = dbHelper.query("spreadangel", Angel.class, "id=?", new String[]{angel.getId()});
                        if(dbAngel == null){//如果不存在，则添加
                            dbHelper.insert("spreadangel", angel);
                        }else{//如果已存在，则更新
                            dbHelper.update("spreadangel", angel, "id=?", new String[]{angel.getId()});
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (e != null && StringUtil.isNotEmpty(e.getMessage()))
                Log.e(TAG, e.getMessage());
        }

        // If an insert or update throws midway, the exception is caught, so rows already written
        // stay and the list is still returned.
        return contents;
    }
}
