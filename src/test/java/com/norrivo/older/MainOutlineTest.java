/*
 * Adds MainOutlineFragment to a plain FragmentActivity over a stored user and period record, then
 * reads the status texts it shows for a day. Dates come from day relative to the run date, so the
 * stored period always surrounds today. setActionDate followed by pause and resume makes the
 * fragment show another day. A second test checks that the page still opens with the period table
 * empty.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.fragment.MainOutlineFragment;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.User;
import com.norrivo.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** MainOutlineFragment shows where the day stands in the stored cycle. */
@RunWith(RobolectricTestRunner.class)
public class MainOutlineTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    /**
     * Shifts today by offset days and formats it; -2 is two days ago and 12 is twelve days ahead.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return DateUtil.formatDate(c.getTime());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDayOfMensesThenTheOvulationDay() {
        User user = AppContext.getDbUser();
        user.setIspregnancy("0");
        user.setPregnancymodel(0);
        // Menses started two days ago and ends in two days, and ovulation is predicted 12 days
        // from today.
        user.setLastmensestime(day(-2) + " 00:00:00");
        AppContext.setUser(user);
        PhysicalPeriodRecord period = new PhysicalPeriodRecord();
        period.setYjstarttime(day(-2) + " 00:00:00");
        period.setYjendtime(day(2) + " 00:00:00");
        period.setOvulatorydate(day(12) + " 00:00:00");
        AppContext.getDbHelper().delete("thysical_period_record");
        AppContext.getDbHelper().insert("thysical_period_record", period);

        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        MainOutlineFragment f = new MainOutlineFragment();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        c.get().getSupportFragmentManager().executePendingTransactions();
        View root = f.getView();
        assertEquals("月经期", text(root, R.id.activity_main_status_text_down));
        // Today is day 3 of menses: the start day (-2) counts as day 1, then -1 is day 2 and today
        // is day 3.
        assertEquals("3", text(root, R.id.activity_main_status_daynum));
        // No tasks are done yet, so the completed count reads "0".
        assertEquals("0", text(root, R.id.activity_main_task_complete_num));

        f.setActionDate(day(7));
        // pause then resume makes the fragment read the new action date.
        c.pause().resume();
        assertEquals("距预测排卵日", text(root, R.id.activity_main_status_text_down));
        // From day 7, the predicted ovulation on day 12 is 5 days away.
        assertEquals("5", text(root, R.id.activity_main_status_daynum));

        f.setActionDate(day(12));
        c.pause().resume();
        // On the ovulation day itself the day counter is hidden and the upper text names the day.
        assertEquals(View.GONE, root.findViewById(R.id.activity_main_status_index).getVisibility());
        assertEquals("预测排卵日", text(root, R.id.activity_main_status_text_up));
    }

    /** A new user has no period stored yet: the page still opens. */
    @Test
    public void opensWithoutAPeriodRecord() {
        User user = AppContext.getDbUser();
        user.setIspregnancy("0");
        user.setPregnancymodel(0);
        AppContext.setUser(user);
        // With the table emptied, no period record exists for the fragment to read.
        AppContext.getDbHelper().delete("thysical_period_record");

        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        MainOutlineFragment f = new MainOutlineFragment();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        c.get().getSupportFragmentManager().executePendingTransactions();
        // The page builds and shows a completed count of "0" even without a period record.
        assertEquals("0", text(f.getView(), R.id.activity_main_task_complete_num));
    }
}
