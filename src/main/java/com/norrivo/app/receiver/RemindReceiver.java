/*
 * Turns a reminder broadcast into a status-bar notification. When the action matches and the
 * notify setting from UiHelper is on, the title and content extras become the notification's text
 * and ticker, and the int extra "id" becomes its notification id. Tapping the notification opens
 * LoadingActivity and dismisses it.
 */
package com.norrivo.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrivo.R;
import com.norrivo.app.activity.LoadingActivity;
import com.norrivo.utils.dialog.UiHelper;

public class RemindReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.norrivo.intent.action.remind";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";

	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		if (act.equals(ACTION)) {
			boolean canNotify = UiHelper.getNotify(context);
			if (canNotify) {
				String title = intent.getStringExtra(TITLE);
				String content = intent.getStringExtra(CONTENT);
				// Defaults to 0 when the extra is missing, so reminders sent without an id share
				// one slot and each replaces the last.
				int id = intent.getIntExtra("id", 0);
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
						.setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(System.currentTimeMillis());
				builder.setDefaults(android.app.Notification.DEFAULT_SOUND);// 设置声音
				builder.setAutoCancel(true);

				Intent fIntent = new Intent(context, LoadingActivity.class);
				// Request code 1 with FLAG_UPDATE_CURRENT makes every reminder share one
				// PendingIntent for LoadingActivity.
				PendingIntent pIntent = PendingIntent.getActivity(context, 1,
						fIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setContentTitle(title).setContentText(content).setContentIntent(pIntent);
				android.app.Notification nf = builder.build();
				manager.notify(id, nf);

			}
		}
	}

}
