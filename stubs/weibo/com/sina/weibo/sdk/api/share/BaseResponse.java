// Stand-in for the Weibo SDK (not served by any registry): only what the app calls.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.constant.WBConstants;

/** The result of a share request; errCode is one of {@link WBConstants.ErrorCode}. */
public class BaseResponse {

    public int errCode;
}
