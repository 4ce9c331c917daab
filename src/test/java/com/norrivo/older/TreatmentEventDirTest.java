/*
 * Signs in, downloads the task libraries, points settings and points from TestServer, then saves a
 * treatment event twice from TreatmentEventDirActivity. saved() builds TreatmentMedOvuActivity
 * from the intent the grid started, so the form gets the grid's extras. It waits for the form to
 * finish with RESULT_OK and hands that result back to the grid, as the system would. points()
 * reads the total from the single points row. The day's first save earns 10 points and opens the
 * events list, while the second save of the same day earns nothing, so the total rises by exactly
 * 10.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioButton;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.assist.EventsDirActivity;
import com.norrivo.app.activity.assist.TreatmentEventDirActivity;
import com.norrivo.app.activity.assist.TreatmentMedOvuActivity;
import com.norrivo.db.DBHelper;
import com.norrivo.db.ITable;
import com.norrivo.db.table.CheckTask;
import com.norrivo.db.table.Integral;
import com.norrivo.db.table.IntegralSetting;
import com.norrivo.db.table.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From the start, TreatmentEventDirActivity: a treatment event opens its form; the day's first record earns 10 points, then the event list opens. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentEventDirTest {

    @Before
    public void setUp() throws Exception {
        TestServer.signIn("13912018816", "小美");
    }

    /** The form saves a record; its answer comes back to the event grid. */
    private static void saved(TreatmentEventDirActivity a, Intent form) throws Exception {
        // Building the form with the grid's intent passes the form the same eventcode extra.
        TreatmentMedOvuActivity med = Robolectric.buildActivity(TreatmentMedOvuActivity.class, form).setup().get();
        ((RadioButton) med.findViewById(R.id.assist_event_method_rb1)).setChecked(true);
        ((RadioButton) med.findViewById(R.id.assist_event_result_rb2)).setChecked(true);
        med.findViewById(R.id.assist_event_save).performClick();
        // The form finishes only after its save has completed.
        TestServer.idleUntil(med::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(med).getResultCode());
        // Returns the result with the original request intent, so the shadow can match it to the
        // grid's pending request.
        shadowOf(a).receiveResult(form, Activity.RESULT_OK, new Intent());
    }

    private static int points() {
        // With no selection, the query reads the one points row and returns its running total.
        return AppContext.getDbHelper().query(ITable.INTEGRAL, Integral.class, null, null).getTotalintegral();
    }

    /** From the start the libraries, the points settings and the points come from the stand-in. */
    @Test
    public void fromTheStartTheDaysFirstTreatmentEarnsPoints() throws Exception {
        // start downloads the libraries, the points settings and the user's points checked below.
        TestServer.start();
        DBHelper db = AppContext.getDbHelper();
        assertEquals("喝水了吗？", db.query(ITable.TASK_LIB, Task.class, "id=?", new String[] { "900" }).getDescription());
        assertEquals("902", db.query(ITable.CHECK_TASK_LIB, CheckTask.class, "taskid=?", new String[] { "900" }).getNexttask());
        assertEquals(1, db.count(ITable.CHILD_TASK_LIB, "parentid=?", new String[] { "256068" }));
        assertEquals(1, db.count(ITable.SLIP_TASK_LIB, "taskid=?", new String[] { "902" }));
        assertEquals(20, db.query(ITable.INTEGRAL_SETTING, IntegralSetting.class, null, null).getDialogintegral());
        // the task strings' rule queues 白带 a week after it was made
        assertEquals(1, db.count(ITable.TASK_QUEUE_LIB, "taskid=? and startdate=?", new String[] { "238", "2026-12-08" }));
        // Taken after start, so the downloaded points form the baseline.
        int before = points();

        TreatmentEventDirActivity a = Robolectric.buildActivity(TreatmentEventDirActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.assist_event_gridview);
        // Clicks position 0 with a null view and id 0; the grid needs only the position to pick
        // the event.
        grid.performItemClick(null, 0, 0);
        Intent form = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TreatmentMedOvuActivity.class.getName(), form.getComponent().getClassName());
        // The form's eventcode is the code array's entry at the clicked position, here index 0.
        assertEquals(a.getResources().getStringArray(R.array.assist_treatment_event_code)[0], form.getStringExtra("eventcode"));

        saved(a, form);
        // The first save of the day reports 10 points.
        assertEquals("积分+10", ShadowToast.getTextOfLatestToast());
        // After that first save, the grid goes on to EventsDirActivity.
        assertEquals(EventsDirActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The same event again on the same day.
        saved(a, form);
        // Only the first save counted: the baseline plus 10.
        assertEquals(before + 10, points());
    }
}
