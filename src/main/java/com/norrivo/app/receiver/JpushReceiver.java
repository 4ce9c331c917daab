/*
 * Handles JPush broadcasts by branching on the intent action. Registration and notification IDs
 * are only logged. A custom message sets the "newMessage" flag in shared preferences and parses
 * its extras as JSON. Opening a notification starts NotificationActivity in a new task. A private
 * helper can also build and post a local notification, numbering each one from the id counter.
 */
package com.norrivo.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norrivo.R;
import com.norrivo.app.activity.message.NotificationActivity;
import com.norrivo.utils.SharedPreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

    public static final String NEW_ACTIVITY = "new_activity";
    public static final String EVALUATE_PROBLEM = "evaluate_problem";
    public static final String NEW_REPLY_FROM_DOCTOR = "new_reply_from_doctor";
    public static final String NEW_REPLY_FROM_PROBLEM = "new_reply_from_problem";
    public static final String NEW_REPLY_FROM_POST = "new_reply_from_post";
    public static final String PUSH_POST = "push_post";

    public static final String COMPLETE_PERSON_INFO = "complete_person_info";

    /**
     * Notification ID used by sendNotification and incremented after each post, so successive
     * notifications get distinct IDs instead of replacing each other; it starts at 0 for every
     * receiver instance.
     */
    int id = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        Log.d("AidingDebug", "action为" + action);

        // Both an extras bundle and a non-empty action are required; any other broadcast is
        // ignored.
        if (bundle != null && !TextUtils.isEmpty(action)) {
            if (action.equals(JPushInterface.ACTION_REGISTRATION_ID)) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d("AidingDebug", "接收Registration Id:" + regId);
            } else if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
                bundle.getString(JPushInterface.EXTRA_TITLE);
                bundle.getString(JPushInterface.EXTRA_MESSAGE);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

                // commit() writes the flag synchronously before the JSON parse, so the flag is set
                // even when the extras fail to parse.
                SharedPreferenceHelper.getInstance().getSP().edit().putBoolean("newMessage", true).commit();

                // This only checks that the extras parse as JSON: the object is not kept, and a
                // JSONException is printed rather than rethrown.
                try {
                    new JSONObject(extras);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
                int notifactionId = bundle
                        .getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.d("AidingDebug", "接收到推送下来的通知的ID: " + notifactionId);
            } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
                Intent i = new Intent(context, NotificationActivity.class);
                // A receiver's Context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    /**
     * 显示通知
     */
    private void sendNotification(Context context, String title,
                                  String message) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.mipmap.ic_launcher, title, System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_SOUND;
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Every notification uses the fixed request code 1 with FLAG_UPDATE_CURRENT, so they all
        // share one PendingIntent, which is updated in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
                new Intent(context, NotificationActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, message, contentIntent);
        mNotificationManager.notify(id, notification);
        id++;
    }
}
