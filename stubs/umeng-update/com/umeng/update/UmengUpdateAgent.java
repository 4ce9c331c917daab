// Stand-in for the Umeng update SDK (not served by any registry): only what the app calls.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /** Asks Umeng's server for a newer version; no such server is reachable, so nothing is offered. */
    public static void update(Context context) {
    }
}
