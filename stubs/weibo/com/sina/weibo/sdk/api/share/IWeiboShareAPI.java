// Stand-in for the Weibo SDK (not served by any registry): only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean registerApp();

    /** Hands the request to the Weibo app; returns whether it was sent. */
    boolean sendRequest(SendMultiMessageToWeiboRequest request);

    /**
     * Passes the answer that Weibo put in intent (delivered to the sending activity's onNewIntent)
     * to response; returns false when the intent holds none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
