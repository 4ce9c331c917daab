/*
 * Checks the notification list against messages the back office sends to a signed-in user. It
 * covers ordering, reading one message, marking all read, and which screen each kind of message
 * opens. A push delivered through the JPush test hooks must set the "newMessage" preference, and
 * opening the list must clear it. Most steps wait on the server's unread count, because reading
 * and marking happen through asynchronous requests.
 */
package com.norrivo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.ask_doctor.ChatDetailActivity;
import com.norrivo.app.activity.ask_doctor.CommentActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.app.activity.message.MessageDetailActivity;
import com.norrivo.app.activity.message.NotificationActivity;
import com.norrivo.app.activity.social.PostDetailActivity;
import com.norrivo.app.views.CustomDialog;
import com.norrivo.entity.Notification;
import com.norrivo.entity.User;
import com.norrivo.stub.server.MessageEndpoints;
import com.norrivo.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private MessageEndpoints backOffice;
    private User user;

    @Before
    public void setUp() throws Exception {
        backOffice = MessageEndpoints.of(TestServer.get());
        user = Users.signIn("小云");
    }

    @Test
    public void listsNewestFirstReadsOneThenMarksAllRead() throws Exception {
        backOffice.sendMessage(user.getPatientid(), "体温提醒", "今天记得测体温");
        // Sent second, so it heads the newest-first list.
        backOffice.sendMessage(user.getPatientid(), "积分到账", "您获得了5积分");
        NotificationActivity activity = Users.start(NotificationActivity.class, null).get();
        ListView list = (ListView) activity.findViewById(R.id.pull_to_refresh_listview);
        // Waits for at least the two messages before reading the first row.
        TestServer.idleUntil(() -> list.getAdapter().getCount() >= 2);
        assertEquals("积分到账", ((Notification) list.getAdapter().getItem(0)).getTitle());

        // Opening the newer message starts its detail screen.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("您获得了5积分", ((TextView) shown.findViewById(R.id.message_content)).getText().toString());
        // Showing the detail marks the message read, which drops the unread count from 2 to 1.
        TestServer.idleUntil(() -> backOffice.unreadCount(user.getPatientid()) == 1);

        activity.findViewById(R.id.menu_text).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The dialog is found by its fragment tag, which must match the tag the activity uses.
        CustomDialog dialog = (CustomDialog) activity.getSupportFragmentManager().findFragmentByTag("readd_all_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming marks the remaining message read, taking the count from 1 to 0.
        TestServer.idleUntil(() -> backOffice.unreadCount(user.getPatientid()) == 0);
    }

    @Test
    public void aMessageOpensTheScreenItsAddressNames() throws Exception {
        // Each body is an address constant with an id appended. Sent oldest to newest, they list
        // in reverse: post 9, question 8, comment 7, then the physical one.
        backOffice.sendMessage(user.getPatientid(), "完善资料", NotificationActivity.PHYSICAL);
        backOffice.sendMessage(user.getPatientid(), "去点评", NotificationActivity.COMMENT + "7");
        backOffice.sendMessage(user.getPatientid(), "医生回复", NotificationActivity.PROBLEM + "8");
        backOffice.sendMessage(user.getPatientid(), "新回复", NotificationActivity.POST + "9");
        NotificationActivity activity = Users.start(NotificationActivity.class, null).get();
        ListView list = (ListView) activity.findViewById(R.id.pull_to_refresh_listview);
        TestServer.idleUntil(() -> list.getAdapter().getCount() >= 4);

        shadowOf(list).performItemClick(0);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // The id after the prefix arrives as the tid extra, here 9.
        assertEquals(9, post.getIntExtra("tid", 0));
        shadowOf(list).performItemClick(1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(8, chat.getIntExtra("questionId", 0));
        shadowOf(list).performItemClick(2);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), rate.getComponent().getClassName());
        // This screen's extra key is "questionid", spelled differently from the chat screen's
        // "questionId".
        assertEquals(7, rate.getIntExtra("questionid", 0));
        // no cycle data yet: the calendar's message asks for it first
        shadowOf(list).performItemClick(3);
        assertEquals(InitialInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushMarksNewMessagesAndOpeningItShowsTheList() throws Exception {
        // Delivers a push through the JPush hook, and idling the main looper lets the resulting
        // work run before the flag is read.
        JPushInterface.deliverForTest(RuntimeEnvironment.getApplication(), "新消息", "您有一条新消息", "{}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(SharedPreferenceHelper.getInstance().getSP().getBoolean("newMessage", false));

        // Opening the notification should bring up the message list.
        JPushInterface.openNotificationForTest(RuntimeEnvironment.getApplication(), "新消息", "您有一条新消息", "{}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list is started from the application context, so its intent is read from the
        // application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        Users.start(NotificationActivity.class, opened);
        // The default is true here, so the assertion passes only if the flag was written as false
        // when the list opened.
        assertFalse(SharedPreferenceHelper.getInstance().getSP().getBoolean("newMessage", true));
    }
}
