/*
 * Asks the server to send a verification code to a mobile number, with desc giving the purpose.
 * The three constants are the purpose labels callers pass as desc. The request always goes to
 * SEND_VERIFY_CODE, whatever the execute parameters are, and the reply is parsed as a
 * ResponseState. Success shows nothing. A failed request, an empty status or any status other than
 * "0" shows a failure toast.
 */
package com.norrivo.asyntasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrivo.constant.WebParams;
import com.norrivo.net.ResponseState;
import com.norrivo.utils.ToastHelper;
import com.google.gson.Gson;
import com.jalbenia.commons.net.HttpClientImp;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendVerifyCodeTask  extends AsyncTask<String, Void, ResponseState> {
	private static final String TAG = "SendVerifyCodeTask";
	public static final String BIND_PHONE = "绑定手机";
	public static final String FIND_BACK = "找回数据";
	public static final String LOGIN = "登录APP";
	
	Context context;
	String mobile;//手机
	String desc; //描述
	public SendVerifyCodeTask(Context context, String mobile, String desc) {
		super();
		this.mobile = mobile;
		this.desc = desc;
		this.context = context;
	}
	
	@Override
	protected ResponseState doInBackground(String... params) {
		HttpClientImp hc = HttpClientImp.getHttpClient();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("mobile", mobile));
		pairs.add(new BasicNameValuePair("desc", desc));
		// This stays null when posting or parsing throws, and onPostExecute treats that as a
		// failure.
		ResponseState state = null;
		try {
			String json = hc.postForString(WebParams.SEND_VERIFY_CODE, pairs);
			
			Gson gson = new Gson();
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
		// The status is checked for emptiness before equals, so a reply without a status also
		// counts as a failure.
		if (result == null || StringUtil.isEmpty(result.getStatus()) || !result.getStatus().equals("0")) {
			ToastHelper.show(context, "发送验证码失败，请稍后再试");
		}
	}
	

}
