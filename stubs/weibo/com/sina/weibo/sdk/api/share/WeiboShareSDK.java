// Stand-in for the Weibo SDK (not served by any registry): only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    /**
     * The API as on a device without the Weibo app: it is not installed, so registering and
     * sending fail.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}
