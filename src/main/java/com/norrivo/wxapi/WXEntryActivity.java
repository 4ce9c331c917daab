/*
 * Receives WeChat SDK results for this app and turns them into broadcasts. onCreate and
 * onNewIntent pass each launching Intent to IWXAPI.handleIntent, which calls back onReq or onResp.
 * onResp classifies the error code, broadcasts share success or the login outcome, and finishes
 * the activity in every branch.
 */
package com.norrivo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    private static String TAG = "WXEntryActivity";
    private IWXAPI iwxapi;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        iwxapi.handleIntent(getIntent(), this);
        //初始化RequestQueue
        requestQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent------------------------------");
        // setIntent makes getIntent return the new Intent. handleIntent is repeated because
        // onCreate does not run again for a reused instance.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq<------------------------------");
    }

    @Override
    public void onResp(BaseResp resp) {

        Log.i(TAG, "onResp<------------------------------" + resp.getType());
        String result = "error";

        // result only feeds the closing log line.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "OK";
                // 2：分享到微信，1：微信认证登录
                if (2 == resp.getType()) {

                    // Share success sends an action-only broadcast with no extras and no package
                    // restriction.
                    Intent intent = new Intent("com.norrivo.share_wechat");
                    sendBroadcast(intent);

                } else if (1 == resp.getType()) {
                    //微信认证登录
                    String code = ((SendAuth.Resp) resp).code;

                    Intent intent = new Intent("com.norrivo.login_from_wechat");
                    // setPackage limits delivery of the authorization code to this app's own
                    // receivers. The extras are strings, so receivers read IsSuccess as the text
                    // "true" or "false".
                    intent.setPackage(getPackageName());
                    intent.putExtra("code", code);
                    intent.putExtra("IsSuccess", "true");
                    sendBroadcast(intent);
                    System.out.println("微信确认登录返回的code：" + "success");

                }

                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "Cancel";
                // A cancelled login still broadcasts, with IsSuccess "false" and no code; a denied
                // authorization sends no broadcast.
                if (1 == resp.getType()) {
                    //微信认证登录
                    String code = ((SendAuth.Resp) resp).code;

                    Intent intent = new Intent("com.norrivo.login_from_wechat");
                    intent.setPackage(getPackageName());
                    intent.putExtra("IsSuccess", "false");
                    sendBroadcast(intent);
                    System.out.println("微信确认登录返回的code：" + code + "false");

                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "Denied";
                finish();
                break;
            default:
                // Any other error code records the WeChatRecommendFail analytics event before
                // finishing.
                MobclickAgent.onEvent(this, "WeChatRecommendFail");
                result = "error";
                finish();
                break;
        }

        Log.e(TAG, "result==" + result);

    }
}
