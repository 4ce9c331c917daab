/*
 * Submits feedback through the feedback screen and checks what the server recorded. setUp signs in
 * and opens a fresh screen for each test, so typed text never carries over between tests. A
 * successful submission finishes the screen, while empty fields stop at the client's checks and
 * never reach the server.
 */
package com.norrivo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.person_info.FeedbackActivity;
import com.norrivo.entity.User;
import com.norrivo.stub.server.MessageEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private MessageEndpoints backOffice;
    private User user;
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        backOffice = MessageEndpoints.of(TestServer.get());
        user = Users.signIn("小晴");
        activity = Users.start(FeedbackActivity.class, null).get();
    }

    @Test
    public void sendsTheTextAndTheServerAnswersWithAMessage() throws Exception {
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("体温曲线看不清");
        ((EditText) activity.findViewById(R.id.feedback_phone)).setText("13700001111");
        activity.findViewById(R.id.feedback_commit_btn).performClick();
        // The screen finishes only after a successful answer, so this wait marks the end of the
        // round trip.
        TestServer.idleUntil(activity::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // The server keeps the typed text under the "suggest" key of the user's first feedback
        // entry.
        assertEquals("体温曲线看不清", backOffice.feedback(user.getPatientid()).get(0).get("suggest"));
        // The server answers feedback with a message to the user, which leaves one unread.
        assertEquals(1, backOffice.unreadCount(user.getPatientid()));
    }

    @Test
    public void emptyTextOrContactIsNotSent() {
        activity.findViewById(R.id.feedback_commit_btn).performClick();
        // The content is checked before the contact, so with both fields empty only the content
        // prompt shows.
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("无法同步");
        activity.findViewById(R.id.feedback_commit_btn).performClick();
        assertEquals("请输入联系方式！", ShadowToast.getTextOfLatestToast());
        // Neither of the refused attempts reached the server.
        assertTrue(backOffice.feedback(user.getPatientid()).isEmpty());
    }
}
