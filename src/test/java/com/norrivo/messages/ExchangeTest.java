/*
 * Earns points for a user through the app's check-in task, spends them on the server's gift
 * exchange, and checks that the exchange screen lists the gifts newest first. setUp connects the
 * back-office endpoints and signs a user in. The balance is traced from 30 down to 0 over three
 * exchanges, one of which the server refuses.
 */
package com.norrivo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ListView;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.person_info.ExchangeActivity;
import com.norrivo.entity.ExchangeItem;
import com.norrivo.entity.Integral;
import com.norrivo.entity.User;
import com.norrivo.stub.server.MessageEndpoints;
import com.norrivo.utils.DatabaseHelper;
import com.norrivo.app.asynctask.UpdateIntegralTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private MessageEndpoints backOffice;
    private User user;

    @Before
    public void setUp() throws Exception {
        backOffice = MessageEndpoints.of(TestServer.get());
        user = Users.signIn("小禾");
    }

    @Test
    public void listsTheGiftsTheUserExchangedNewestFirst() throws Exception {
        ExchangeActivity activity = Users.start(ExchangeActivity.class, null).get();
        // Seeds a local check-in rule worth 30 points, the amount the wait below expects the
        // server to credit.
        DatabaseHelper.getInstance(activity).getDao(Integral.class)
                .executeRaw("INSERT INTO integral_table (paramcode, paramname, value) VALUES ('checkin', '签到', 30)");
        new UpdateIntegralTask("checkin", new Earner(activity)).execute();
        // The task runs asynchronously, so the server balance is polled until it reaches 30.
        TestServer.idleUntil(() -> backOffice.points(user.getPatientid()) == 30);

        // This leaves 30 − 20 = 10 points.
        backOffice.exchangeGift(user.getPatientid(), "体温计", "/gifts/thermometer.png", 20);
        // A second 20-point gift is more than the 10 left, so the server returns null for it.
        assertNull(backOffice.exchangeGift(user.getPatientid(), "排卵试纸", "/gifts/paper.png", 20));
        backOffice.exchangeGift(user.getPatientid(), "叶酸", "/gifts/folic.png", 10);
        // The last exchange takes 10 − 10, which leaves exactly nothing.
        assertEquals(0, backOffice.points(user.getPatientid()));

        // Started again so the list loads after the exchanges, since the first instance loaded
        // before them.
        activity = Users.start(ExchangeActivity.class, null).get();
        ListView list = (ListView) activity.findViewById(R.id.exchange_list);
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Exchanged last, so it heads the newest-first list.
        assertEquals("叶酸", ((ExchangeItem) list.getAdapter().getItem(0)).getGiftname());
        // The refused gift is absent, which leaves the thermometer second at its cost of 20.
        assertEquals(20, ((ExchangeItem) list.getAdapter().getItem(1)).getCostpoints());
    }

    /** Where the app earns points (a screen that hears the points update). */
    private static class Earner extends ContextWrapper implements UpdateIntegralTask.InteralExecuteListener {
        /**
         * Wraps the activity so the task gets a working Context.
         */
        Earner(Context base) {
            super(base);
        }

        /**
         * Left empty, because the test checks the result on the server and not through this
         * callback.
         */
        @Override
        public void updateIntegralResult() {
        }
    }
}
