/*
 * Checks that both polling services fetch a chat user's new doctor answers from TestServer, store
 * each one in the ONLINEMESSAGE table and broadcast only the ones not seen before. Before each
 * test the user id goes into shared preferences under primary_id. stored() counts the table's
 * rows, and lastBroadcast() reads the list carried by the newest broadcast intent. OnlineService
 * is destroyed before AskDoctorMsgService starts, and the row count keeps growing across both
 * services, from 1 to 4.
 */
package com.norrivo.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norrivo.AppContext;
import com.norrivo.TestServer;
import com.norrivo.db.ITable;
import com.norrivo.net.entity.OnlineMessage;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** OnlineService and AskDoctorMsgService fetch the doctor's new answers, store and broadcast them. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMessageServiceTest {
    /**
     * The same id is used for both services, so the stored-row counts add up across the whole
     * test.
     */
    private static final String USER = "older-chat-1";

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        SPHelper.getSP(AppContext.getInstance()).edit().putString("primary_id", USER).commit();
    }

    private static int stored() {
        return AppContext.getDbHelper().count(ITable.ONLINEMESSAGE, null, null);
    }

    @SuppressWarnings("unchecked")
    private static List<OnlineMessage> lastBroadcast() {
        List<Intent> sent = shadowOf(AppContext.getInstance()).getBroadcastIntents();
        // The extra key must match, letter for letter, the one the services put the message list
        // under.
        return (List<OnlineMessage>) sent.get(sent.size() - 1).getSerializableExtra("onlilneMessages");
    }

    /** A started service asks again every 15 s: an answer given later arrives without another start. */
    private static void laterAnswerArrives(ServiceController<?> service, int count) throws Exception {
        Thread.sleep(1100);
        TestServer.get().answerOldChat(USER, 1, "按时复查");
        // Sleeping the full 15 s lets at least one timed poll run; idleUntil then drains pending
        // work until the row count reaches count.
        Thread.sleep(15000);
        TestServer.idleUntil(() -> stored() == count);
        service.destroy();
    }

    @Test
    public void newAnswersOnlyAreStoredAndBroadcast() throws Exception {
        TestServer.get().answerOldChat(USER, 1, "多喝水，按时测排卵");
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, which begins the
        // first fetch.
        ServiceController<OnlineService> online = Robolectric.buildService(OnlineService.class).create().startCommand(0, 1);
        TestServer.idleUntil(() -> stored() == 1);
        assertEquals("多喝水，按时测排卵", lastBroadcast().get(0).getTextContent());
        laterAnswerArrives(online, 2);

        Thread.sleep(1100);
        // An answer whose content is a file path comes back through getImageContent rather than
        // getTextContent.
        TestServer.get().answerOldChat(USER, 2, "/files/answer.png");
        ServiceController<AskDoctorMsgService> ask = Robolectric.buildService(AskDoctorMsgService.class).create().startCommand(0, 2);
        TestServer.idleUntil(() -> stored() == 3);
        List<OnlineMessage> second = lastBroadcast();
        // Only the newly added answer is broadcast, not the rows stored earlier.
        assertEquals(1, second.size());
        assertEquals("/files/answer.png", second.get(0).getImageContent());
        assertEquals("1", second.get(0).getDoctor());
        laterAnswerArrives(ask, 4);
    }
}
