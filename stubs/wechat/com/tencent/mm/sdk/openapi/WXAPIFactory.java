// Stand-in for the old WeChat SDK (not served by any registry): only what the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

    /** The last request the app handed to WeChat, or null. */
    private static BaseReq lastRequest;
    private static String lastPackage;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * The API as on a device with WeChat: sendReq hands the request over and WeChat answers later,
     * when {@link #answerForTest} is called, by starting the app's wxapi.WXEntryActivity with the
     * answer, which handleIntent passes on to the handler.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are ignored here, whereas the WeChat SDK binds the API to appId
        // and, with checkSignature set, checks WeChat's signature.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true, unlike the WeChat SDK, which reports whether WeChat is on the
                // device.
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only remembers the request; the WeChat SDK would launch WeChat with it.
                lastRequest = req;
                lastPackage = context.getPackageName();
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** The last request the app sent to WeChat, or null. */
    public static BaseReq lastRequestForTest() {
        return lastRequest;
    }

    /**
     * WeChat answers the last request with errCode (a BaseResp.ErrCode): it starts the sending app's
     * wxapi.WXEntryActivity with the answer. A login answer that succeeds carries code.
     */
    public static void answerForTest(Context context, int errCode, String code) {
        Intent intent = new Intent();
        intent.setClassName(lastPackage, lastPackage + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, lastRequest instanceof SendMessageToWX.Req ? 2 : 1);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_CODE, code);
        lastRequest = null;
        context.startActivity(intent);
    }
}
