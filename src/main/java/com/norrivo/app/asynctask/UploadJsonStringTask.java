/*
 * Posts a JSON string built by the caller to a URL given by the caller, with the stored security
 * headers, off the main thread, and hands the parsed ResponseState to the Context. Unlike the
 * list-based upload there is no dialog and no wrapping; the body goes out as given. The Context
 * must implement PostListener. A null result means there was no network or the request failed.
 */
package com.norrivo.app.asynctask;

import android.content.Context;
import android.os.AsyncTask;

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

public class UploadJsonStringTask extends AsyncTask<Void,Void,ResponseState>{
    private Context context;
    private String url;
    /**
     * The request body, sent unchanged, so the caller must supply valid JSON.
     */
    private String para;
    PostListener listener;


    public interface PostListener{
        void execute(ResponseState result);
    }

    public UploadJsonStringTask(String url,String para,Context context){
        this.url = url;
        this.para = para;
        this.context = context;
        // The cast throws ClassCastException when the context does not implement PostListener.
        listener = (PostListener)context;
    }

    @Override
    protected ResponseState doInBackground(Void... params) {
        ResponseState responseState = null;
        if(!NetUtil.checkNetwork(context)) {
            NetUtil.showToast(context);
        } else {
            HttpClientImp httpClientImp = HttpClientImp.getInstance();
            SecurityHeader securityHeader = SharedPreferenceHelper.getInstance().getSecurityHeader();
            List<NameValuePair> headers = new ArrayList<>();
            headers.add(new BasicNameValuePair("token", securityHeader.getToken()));
            headers.add(new BasicNameValuePair("uuid", securityHeader.getUuid()));
            headers.add(new BasicNameValuePair("channel", securityHeader.getChannel()));
            headers.add(new BasicNameValuePair("appversion", securityHeader.getAppversion()));
            String response;
            try {
                response = httpClientImp.postForString(url,para,headers);
                // Gson maps the reply onto ResponseState; an exception from the post or the parse
                // leaves the result null.
                responseState = new Gson().fromJson(response,ResponseState.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseState;
    }

    @Override
    protected void onPostExecute(ResponseState responseState) {
        // Runs on the main thread and passes null results on as well.
        if (listener!=null){
            listener.execute(responseState);
        }
    }
}
