// Stand-in for the Weibo SDK (not served by any registry): only what the app calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Implemented by the screens that receive the result of a share to Weibo. */
    interface Response {

        void onResponse(BaseResponse baseResponse);
    }
}
