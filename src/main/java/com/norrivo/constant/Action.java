/*
 * Defines fixed action name strings, all prefixed com.norrivo., for sign-in, sign-up completion,
 * logout, password update and WeChat login and sharing.
 */
package com.norrivo.constant;

public interface Action {

	String ACTION_UPDATE_PASSWORD = "com.norrivo.update_password";

	String ACTION_SIGN_IN = "com.norrivo.sign_in";

	String ACTION_LOGOUT = "com.norrivo.log_out";

	String ACTION_SIGN_UP_COMPLETE = "com.norrivo.sign_up_complete";

	String ACTION_LOGIN_WECHAT = "com.norrivo.login_from_wechat";

	String ACTION_SHARE_WECHAT = "com.norrivo.share_wechat";
}
