// Stand-in for the Weibo SDK (not served by any registry): only what the app calls.
package com.sina.weibo.sdk.exception;

/** What WeiboAuthListener.onWeiboException receives when an authorization fails. */
public class WeiboException extends RuntimeException {
}
