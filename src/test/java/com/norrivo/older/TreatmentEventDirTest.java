package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.GridView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.assist.EventsDirActivity;
import com.norrivo.app.activity.assist.TreatmentEventDirActivity;
import com.norrivo.app.activity.assist.TreatmentMedOvuActivity;
import com.norrivo.db.table.Integral;
import com.norrivo.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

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
        AppContext.getDbHelper().delete("treatment_history_head");
    }

    private static void saved(TreatmentEventDirActivity a, Intent form) {
        ContentValues head = new ContentValues();
        head.put("createtime", DateUtil.formatFullDate(new Date()));
        AppContext.getDb().insert("treatment_history_head", null, head);
        shadowOf(a).receiveResult(form, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void theDaysFirstTreatmentEarnsPoints() {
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
