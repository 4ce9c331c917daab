// Stand-in for the QQ SDK (not served by any registry): only what the app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** QQ as on a device without the QQ app: no one is logged in and a share fails. */
public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Whether a QQ login session is held; without QQ there is never one. */
    public boolean isReady() {
        return false;
    }

    /** Reports through listener that QQ is not installed, so nothing was shared. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "未安装QQ", null));
    }

    /** Reports through listener that QQ is not installed, so nothing was shared to QQ zone. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "未安装QQ", null));
    }
}
