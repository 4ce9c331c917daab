// Stand-in for the JPush SDK (not served by any registry): only what the app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

/**
 * There is no JPush server here, so nothing is registered anywhere and no push arrives by itself;
 * {@link #deliverForTest} sends the broadcast that a received push would, so that the app's
 * receiver (declared in the manifest for these actions) can be reached.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    /** Binds the device to an alias on the push server; here there is none, so nothing happens. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }

    /**
     * Empty in this stub; the JPush SDK uses onResume and onPause to report page statistics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Delivers a custom message to this app as JPush would: an ACTION_MESSAGE_RECEIVED broadcast
     * with the title, the message and the extras JSON.
     */
    public static void deliverForTest(Context context, String title, String message, String extrasJson) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        context.sendBroadcast(intent);
    }

    /**
     * The user opens a notification that a push showed, as JPush reports it: an
     * ACTION_NOTIFICATION_OPENED broadcast with the title, the text and the extras JSON.
     */
    public static void openNotificationForTest(Context context, String title, String message, String extrasJson) {
        Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        context.sendBroadcast(intent);
    }
}
