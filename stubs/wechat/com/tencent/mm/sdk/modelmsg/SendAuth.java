// Stand-in for the old WeChat SDK (not served by any registry): only what the app calls.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /** The answer to a WeChat login; code is what the app's server exchanges for the user. */
    public static class Resp extends BaseResp {

        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
