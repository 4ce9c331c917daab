// Stand-in for the Weibo SDK (not served by any registry): only what the app calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean registerApp();

    /** Hands the request to the Weibo app; returns whether it was sent. */
    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
