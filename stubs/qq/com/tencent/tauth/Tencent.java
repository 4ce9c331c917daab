// Stand-in for the QQ SDK (not served by any registry): only what the app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * QQ as on a device with the QQ app but no QQ login in this app: a share is handed to QQ, which
 * answers later, when {@link #answerForTest} is called, through the share's listener.
 */
public class Tencent {

    private static IUiListener pending;
    private static Bundle lastParams;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Whether a QQ login session is held; this app never logs in to QQ, so there is none. */
    public boolean isReady() {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Both shares only keep the params and the listener and never open QQ, unlike the QQ SDK,
        // which starts QQ's share screen and answers the listener itself.
        lastParams = params;
        pending = listener;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastParams = params;
        pending = listener;
    }

    /** The params of the last share handed to QQ, or null. */
    public static Bundle lastShareForTest() {
        return lastParams;
    }

    /** QQ answers the last share: true gives onComplete, null (the user cancelled) onCancel, false onError. */
    public static void answerForTest(Boolean success) {
        IUiListener listener = pending;
        pending = null;
        lastParams = null;
        if (success == null) {
            listener.onCancel();
        } else if (success) {
            listener.onComplete(null);
        } else {
            listener.onError(new UiError(-1, "分享失败", null));
        }
    }
}
