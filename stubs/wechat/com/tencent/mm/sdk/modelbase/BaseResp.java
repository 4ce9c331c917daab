// Stand-in for the old WeChat SDK (not served by any registry): only what the app calls.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request: errCode is one of {@link ErrCode}. */
public abstract class BaseResp {

    /**
     * Lacks the SDK's other codes, such as ERR_COMM.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** 1 for a login (SendAuth), 2 for a share (SendMessageToWX). */
    public abstract int getType();
}
