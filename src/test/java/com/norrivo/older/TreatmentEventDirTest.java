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
import com.norrivo.db.table.Integral;
import com.norrivo.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** TreatmentEventDirActivity: a treatment event opens its form; the day's first record earns 10 points, then the event list opens. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentEventDirTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        Integral integral = new Integral();
        integral.setTotalintegral(0);
        AppContext.getDbHelper().delete("integral");
        AppContext.getDbHelper().insert("integral", integral);
        User user = TestServer.signIn("13912018816", "小美");
    }

    /** The form saves a record; its answer comes back to the event grid. */
    private static void saved(TreatmentEventDirActivity a, Intent form) throws Exception {
        TreatmentMedOvuActivity med = Robolectric.buildActivity(TreatmentMedOvuActivity.class, form).setup().get();
        ((RadioButton) med.findViewById(R.id.assist_event_method_rb1)).setChecked(true);
        ((RadioButton) med.findViewById(R.id.assist_event_result_rb2)).setChecked(true);
        med.findViewById(R.id.assist_event_save).performClick();
        TestServer.idleUntil(med::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(med).getResultCode());
        shadowOf(a).receiveResult(form, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void theDaysFirstTreatmentEarnsPoints() throws Exception {
        TreatmentEventDirActivity a = Robolectric.buildActivity(TreatmentEventDirActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.assist_event_gridview);
        grid.performItemClick(null, 0, 0);
        Intent form = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TreatmentMedOvuActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(a.getResources().getStringArray(R.array.assist_treatment_event_code)[0], form.getStringExtra("eventcode"));

        saved(a, form);
        assertEquals("积分+10", ShadowToast.getTextOfLatestToast());
        assertEquals(EventsDirActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        saved(a, form);
        assertEquals(10, AppContext.getDbHelper().query("integral", Integral.class, null, null).getTotalintegral());
    }
}
