/*
 * Drives CheckTaskActivity under Robolectric to check a day's task. It then follows what the
 * screen writes: the points in the integral table, the task_action_record row, the next task
 * queued for tomorrow, and the pregnancy screens that a confirmed choice leads to. setUp signs in,
 * stores primary_id and starts TestServer, then reads the points total before any test acts, so
 * later asserts compare by difference. open builds the screen for one task id on today's date.
 * option reaches the first checkbox of that task's options, and both tests use it before saving
 * from the menu or opening the choice popup.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.CheckTaskActivity;
import com.norrivo.app.activity.assist.PregnancyEventActivity;
import com.norrivo.app.activity.assist.PregnancyEventDirActivity;
import com.norrivo.app.activity.assist.ShowPregnancyHistoryActivity;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.Integral;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/** A task of the day checked on CheckTaskActivity: the action stored, its points counted, the next task queued. */
@RunWith(RobolectricTestRunner.class)
public class CheckTaskTest {
    /**
     * Formatted when the test object is built; JUnit builds a new instance for each test, so every
     * test sends the date of its own run as actionDate.
     */
    private final String today = DateUtil.formatDate(new Date());
    /**
     * The points total read in setUp; asserts use before + 5, so points already stored in the
     * database do not affect the result.
     */
    private int before;

    /** The tasks, their options and the points come from the stand-in at the start. */
    @Before
    public void setUp() throws Exception {
        TestServer.signIn("13912018817", "小美");
        SPHelper.getSP(AppContext.getInstance()).edit().putString("primary_id", "older-task-1").commit();
        TestServer.start();
        // A query with null selection and args takes the integral row without a filter, and its
        // total becomes the baseline for this test.
        before = AppContext.getDbHelper().query("integral", Integral.class, null, null).getTotalintegral();
    }

    /**
     * setup runs create, start and resume, so the views are filled on return; opening the same
     * task twice builds a fresh screen that reads what the first save stored.
     */
    private CheckTaskActivity open(String taskId) {
        Intent intent = new Intent().putExtra("task", taskId).putExtra("actionDate", today);
        return Robolectric.buildActivity(CheckTaskActivity.class, intent).setup().get();
    }

    /**
     * Walks check_task_group to its first row and returns the checkbox in that row's first child,
     * so only a task's first option is reachable; an empty group ends in a NullPointerException.
     */
    private static CheckBox option(CheckTaskActivity a) {
        LinearLayout row = (LinearLayout) ((LinearLayout) a.findViewById(R.id.check_task_group)).getChildAt(0);
        return (CheckBox) row.getChildAt(0).findViewById(R.id.check_task_item_cb);
    }

    @Test
    public void checkingATaskCountsItsPointsOncePerDay() {
        CheckTaskActivity a = open("900");
        assertEquals("喝水了吗？", ((TextView) a.findViewById(R.id.check_task_title_tv)).getText().toString());
        option(a).setChecked(true);
        // Checking the option fills the hint view with that option's text.
        assertEquals("保持每天八杯水\n\n", ((TextView) a.findViewById(R.id.check_task_hint_tv)).getText().toString());
        // Saving is driven through the menu item, the same path the toolbar uses.
        shadowOf(a).clickMenuItem(R.id.menu_save);
        assertTrue(a.isFinishing());
        assertEquals("积分+5", ShadowToast.getTextOfLatestToast());

        DBHelper db = AppContext.getDbHelper();
        // The total rises by exactly 5 from the baseline, matching the "积分+5" toast.
        assertEquals(before + 5, db.query("integral", Integral.class, null, null).getTotalintegral());
        // One live row (deletestate 0) for task 900 with option 901 shows that the save wrote a
        // single record.
        assertEquals(1, db.count("task_action_record", "taskid=? and componentid1=? and deletestate=?", new String[] { "900", "901", "0" }));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Saving 900 queues task 902 to start tomorrow; Calendar.add rolls over month and year
        // ends, and SQLite's date() compares only the day part of startdate.
        assertEquals(1, db.count("task_queue_lib", "taskid=? and date(startdate)=?", new String[] { "902", DateUtil.formatDate(tomorrow.getTime()) }));

        // the same day again: the box comes checked, unchecking it keeps the points
        CheckTaskActivity again = open("900");
        // The second screen reads the stored record, so the box opens already checked.
        assertTrue(option(again).isChecked());
        option(again).setChecked(false);
        shadowOf(again).clickMenuItem(R.id.menu_save);
        assertEquals(before + 5, db.query("integral", Integral.class, null, null).getTotalintegral());
        // Unchecking marks the record deletestate 1 instead of removing it, while the total stays
        // at before + 5, so points count once per day.
        assertEquals(1, db.count("task_action_record", "taskid=? and deletestate=?", new String[] { "900", "1" }));
    }

    /** The pregnancy confirmed in a task's choice opens the pregnancy events; one opens its history, where a date is saved. */
    @Test
    public void aConfirmedPregnancyOpensTheEventsAndTheirHistory() throws Exception {
        CheckTaskActivity a = open("903");
        // Clicking the first option opens a popup instead of toggling in place; the option is
        // chosen and confirmed there, then a confirmation dialog follows.
        option(a).performClick();
        View pop = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.check_task_item_cb).performClick();
        pop.findViewById(R.id.choice_pop_confirm_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        // Confirming starts PregnancyEventDirActivity, and its intent is reused to build that
        // screen.
        Intent dir = shadowOf(a).getNextStartedActivity();
        assertEquals(PregnancyEventDirActivity.class.getName(), dir.getComponent().getClassName());
        PregnancyEventDirActivity events = Robolectric.buildActivity(PregnancyEventDirActivity.class, dir).setup().get();
        ((ListView) events.findViewById(R.id.simple_listview)).performItemClick(null, 2, 2);
        ShowPregnancyHistoryActivity history = Robolectric.buildActivity(ShowPregnancyHistoryActivity.class, shadowOf(events).getNextStartedActivity()).setup().get();
        assertEquals("自然流产", history.getTitle().toString());
        // The add button on the history screen starts PregnancyEventActivity; the first date row's
        // pregnancy_time opens a date dialog.
        history.findViewById(R.id.daily_record_test_paper_add).performClick();
        PregnancyEventActivity event = Robolectric.buildActivity(PregnancyEventActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        ListView dates = (ListView) event.findViewById(R.id.assist_event_pregnancy_list);
        dates.getAdapter().getView(0, null, dates).findViewById(R.id.pregnancy_time).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.pop_date_picker)).updateDate(2026, 2, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_date_confirm).performClick();
        event.findViewById(R.id.assist_event_save).performClick();
        // idleUntil keeps running until the event screen is finishing, so the toast is read only
        // after the save has completed.
        TestServer.idleUntil(event::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
