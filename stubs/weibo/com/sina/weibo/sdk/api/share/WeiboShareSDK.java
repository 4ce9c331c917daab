// Stand-in for the Weibo SDK (not served by any registry): only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

    /** The context that sent the last request, or null. */
    private static Context lastSender;
    private static SendMultiMessageToWeiboRequest lastRequest;

    /**
     * The API as on a device with the Weibo app: sendRequest hands the request over, and Weibo
     * answers later, when {@link #answerForTest} is called, by starting the sending activity again
     * with the answer, which handleWeiboResponse passes on.
     */
    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                // Always true, unlike the Weibo SDK, which checks whether the Weibo app is
                // installed.
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                // Only remembers the sender and request; the Weibo SDK would open the Weibo app.
                lastSender = context;
                lastRequest = request;
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse answer = new BaseResponse();
                answer.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                response.onResponse(answer);
                return true;
            }
        };
    }

    /** The last request sent to Weibo, or null. */
    public static SendMultiMessageToWeiboRequest lastRequestForTest() {
        return lastRequest;
    }

    /**
     * Weibo answers the last request with errCode (a WBConstants.ErrorCode): it starts the sending
     * activity again (single top) with the answer.
     */
    public static void answerForTest(int errCode) {
        Intent intent = new Intent(lastSender, lastSender.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        lastRequest = null;
        lastSender.startActivity(intent);
    }
}
