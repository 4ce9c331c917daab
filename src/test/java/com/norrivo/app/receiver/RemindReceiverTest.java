/*
 * Tests RemindReceiver by broadcasting its ACTION with a title and content, then draining the main
 * looper so the receiver runs. The NotificationManager shadow is then read. One notification must
 * carry those texts and open LoadingActivity when tapped. When the notify setting is off, nothing
 * may be posted.
 */
package com.norrivo.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norrivo.app.activity.LoadingActivity;
import com.norrivo.utils.dialog.UiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemindReceiverTest {

    /**
     * setPackage limits the broadcast to receivers in that package.
     */
    private static Intent remind(String title, String content) {
        Intent intent = new Intent(RemindReceiver.ACTION);
        intent.setPackage("com.norrivo");
        intent.putExtra(RemindReceiver.TITLE, title);
        intent.putExtra(RemindReceiver.CONTENT, content);
        return intent;
    }

    @Test
    public void remindBroadcastPostsANotificationThatOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(remind("测量提醒", "该测体温了"));
        // sendBroadcast only queues the delivery, and idling the main looper runs the receiver
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is expected under notification id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("测量提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("该测体温了", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent exposes the Intent wrapped inside the PendingIntent.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void noNotificationWhenTheUserTurnedThemOff() {
        Context context = RuntimeEnvironment.getApplication();
        // Turning the setting off before the broadcast must leave the manager with no
        // notifications at all.
        UiHelper.setNotify(context, false);
        context.sendBroadcast(remind("测量提醒", "该测体温了"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
