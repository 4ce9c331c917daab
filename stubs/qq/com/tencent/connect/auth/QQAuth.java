// Stand-in for the QQ SDK (not served by any registry): only what the app calls.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private QQAuth() {
    }

    /**
     * Ignores both arguments and returns a bare object; the QQ SDK builds one for that app id.
     */
    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }
}
