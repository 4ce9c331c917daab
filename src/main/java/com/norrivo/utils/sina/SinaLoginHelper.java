/*
 * Keeps a Context and a Weibo SSO handler and access token; AuthListener receives the
 * authorization result and stores the parsed token in mAccessToken.
 */
package com.norrivo.utils.sina;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaLoginHelper {

    private Context context;

    public SinaLoginHelper(Context context) {
        this.context = context;
    }

    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    SsoHandler mSsoHandler;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    Oauth2AccessToken mAccessToken;

    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements WeiboAuthListener {

        /**
         * Each completion overwrites mAccessToken with the token parsed from the result Bundle,
         * whether or not the session turns out valid.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (!mAccessToken.isSessionValid()) {
                // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
                values.getString("code", "");
            }
        }

        /**
         * Cancellation and SDK errors leave mAccessToken unchanged.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }
}
