/*
 * Wraps one item in a request list, turns it into JSON with Gson and posts it with the stored
 * security headers, in the background, to the URL given as the first argument to execute. A
 * loading dialog is shown only when the network check passes. The result, or null on any failure,
 * goes to the Context, which must implement ExecuteListener.
 */
package com.norrivo.app.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.norrivo.app.views.AdLoadingDialog;
import com.norrivo.entity.RequestList;
import com.norrivo.entity.SecurityHeader;
import com.norrivo.utils.NetUtil;
import com.norrivo.utils.SharedPreferenceHelper;
import com.google.gson.Gson;
import com.garvinia.net_utils.ResponseState;
import com.jalbenia.commons.net.HttpClientImp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadDataTask<E> extends AsyncTask<String,Void,ResponseState> {
    /**
     * Holds the single item passed to the constructor, because RequestList takes a list as its
     * content.
     */
    List<E> data = new ArrayList<>();
    AdLoadingDialog progressDialog;
    Context context;

    public interface ExecuteListener{
        void execute(ResponseState result);
    }

    ExecuteListener listener;

    public UploadDataTask(E data,Context context){
        this.data.add(data);
        this.context = context;
        // The cast throws ClassCastException when the context does not implement ExecuteListener.
        listener = (ExecuteListener)context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This check only decides whether the dialog appears; doInBackground runs either way.
        if(!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
        } else {
            progressDialog = new AdLoadingDialog(context);
            progressDialog.setMessage("保存数据中");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    protected ResponseState doInBackground(String... params) {
        RequestList<E> requestList = new RequestList<>();
        requestList.setContent(data);
        ResponseState responseState = null;
        HttpClientImp httpClientImp = HttpClientImp.getInstance();
        Gson gson = new Gson();
        // The token, uuid, channel and app version kept in shared preferences are sent as HTTP
        // headers with the upload.
        SecurityHeader securityHeader = SharedPreferenceHelper.getInstance().getSecurityHeader();
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("token", securityHeader.getToken()));
        headers.add(new BasicNameValuePair("uuid", securityHeader.getUuid()));
        headers.add(new BasicNameValuePair("channel", securityHeader.getChannel()));
        headers.add(new BasicNameValuePair("appversion", securityHeader.getAppversion()));
        String response;
        try {
            // params[0] is the target URL, so execute must be called with at least one string.
            response = httpClientImp.postForString(params[0],gson.toJson(requestList),headers);
            responseState = gson.fromJson(response,ResponseState.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseState;
    }

    @Override
    protected void onPostExecute(ResponseState responseState) {
        // the dialog is only created when the network was available
        if (progressDialog != null) progressDialog.dismiss();
        // The listener gets null when the upload failed or the reply could not be parsed.
        if (listener!=null){
            listener.execute(responseState);
        }
    }
}
