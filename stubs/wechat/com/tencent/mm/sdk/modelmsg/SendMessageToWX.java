// Stand-in for the old WeChat SDK (not served by any registry): only what the app calls.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** A share: message goes to a chat (WXSceneSession) or to the timeline (WXSceneTimeline). */
    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    /** The answer to a share. */
    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return 2;
        }
    }
}
