// Stand-in for the TalkingData SDK (not served by any registry): only what the app calls.
package com.tendcloud.tenddata;

import android.content.Context;

/** Analytics events go nowhere: the calls only have to be callable. */
public class TCAgent {

    /**
     * Empty, whereas TalkingData records the event for upload.
     */
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
