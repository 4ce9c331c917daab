// Stand-in for the Weibo SDK (not served by any registry): only what the app calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values holds the token fields that Oauth2AccessToken.parseAccessToken reads. */
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
