package com.norrivo.utils.sina;

/**
 * REDIRECT_URL must equal the callback page registered with Weibo for APP_KEY, or the OAuth2
 * authorize step is refused.
 */
public interface Constants {
    /**
     * 微博应用的 APP_KEY
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 微博授权回调页
     */
    public static final String REDIRECT_URL = "http://www.app.example";

    /**
     * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。通过 Scope，平台将开放更多的微博
     * 核心功能给开发者，同时也加强用户隐私保护，提升了用户体验，用户在新 OAuth2.0 授权页中有权利
     * 选择赋予应用的功能。
     * <p/>
     * 目前 Scope 支持传入多个 Scope 权限，用逗号分隔。
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
