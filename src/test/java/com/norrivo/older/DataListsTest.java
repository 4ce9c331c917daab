/*
 * Checks the older data screens built on AbsMenuDrawerActivity. The hormone list fills from days
 * saved through DailyRecordHormoneFragment, and the B-ultrasound list from rows inserted directly.
 * The side menu then moves between screens. Records are always written before the activity is
 * built, because each screen reads the database during setup. The menu test starts on the hormone
 * screen and follows each started intent into a new screen, checking that the screen marks its own
 * menu item as selected.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.AbsMenuDrawerActivity;
import com.norrivo.app.activity.DataBUltraActivity;
import com.norrivo.app.activity.assist.DataHormoneActivity;
import com.norrivo.app.fragment.DailyRecordHormoneFragment;
import com.norrivo.db.table.BUltraRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older data screens list the local records; their side menu opens each of them. */
@RunWith(RobolectricTestRunner.class)
public class DataListsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @Test
    public void hormoneDataListsTheSavedDays() {
        AppContext.getDbHelper().delete("hormone_record");
        // Each day is saved the way the daily record screen does it: a host with the date extra, a
        // hormone fragment, an e2 value, then pause.
        for (String day : new String[] { "2026-11-02", "2026-11-20" }) {
            ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class, new Intent().putExtra("date", day)).setup();
            DailyRecordHormoneFragment f = new DailyRecordHormoneFragment();
            c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
            c.get().getSupportFragmentManager().executePendingTransactions();
            ((EditText) f.getView().findViewById(R.id.daily_record_hormone_e2)).setText("45");
            c.pause();
        }
        // a day marked deleted stays out
        AppContext.getDb().execSQL("update hormone_record set deletestate=1 where recorddate=?", new Object[] { "2026-11-02 00:00:00" });

        DataHormoneActivity a = Robolectric.buildActivity(DataHormoneActivity.class).setup().get();
        // The hormone screen marks its own side-menu item as selected.
        assertTrue(a.findViewById(R.id.md_hormone_data).isSelected());
        ListView list = (ListView) a.findViewById(R.id.assist_hormone_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Only 2026-11-20 remains after the deletion, shown as month.day: "11.20".
        assertEquals("11.20", ((TextView) row.findViewById(R.id.list_hormone_date)).getText().toString());
    }

    /**
     * Only date, left ovary and ovulation vary; right ovary and other are empty and intima is
     * always "8".
     */
    private static BUltraRecord bultra(String date, String left, int ovulated) {
        BUltraRecord r = new BUltraRecord();
        r.setRecorddate(date);
        r.setLeftovary(left);
        r.setRightovary("");
        r.setIntima("8");
        r.setOther("");
        r.setHasovulate(ovulated);
        return r;
    }

    @Test
    public void bUltraDataShowsTheNewestFirstAndOneInADialog() {
        AppContext.getDbHelper().delete("bultra_record");
        DataBUltraActivity empty = Robolectric.buildActivity(DataBUltraActivity.class).setup().get();
        // With the table empty the screen shows its no-data view.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.data_bultra_no_data).getVisibility());

        AppContext.getDbHelper().insert("bultra_record", bultra("2026-11-10", "12×10", 0));
        AppContext.getDbHelper().insert("bultra_record", bultra("2026-11-14", "19×18", 1));
        DataBUltraActivity a = Robolectric.buildActivity(DataBUltraActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.md_bichao_data).isSelected());
        ListView list = (ListView) a.findViewById(R.id.data_bultra_listview);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Row 0 is 2026-11-14 even though it was inserted second, so the list is newest first; its
        // dialog shows the full date.
        assertEquals("2026-11-14", ((TextView) dialog.findViewById(R.id.bultra_item_title)).getText().toString());
        assertEquals("19×18", ((TextView) dialog.findViewById(R.id.bultra_item_left_ovary)).getText().toString());
        // hasovulate 1 shows as a checked ovulated box.
        assertTrue(((CheckBox) dialog.findViewById(R.id.bultra_item_ovaluted)).isChecked());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSideMenuOpensEachDataScreen() throws Exception {
        AbsMenuDrawerActivity screen = Robolectric.buildActivity(DataHormoneActivity.class).setup().get();
        // Clicks B-ultrasound, all data, then hormone data, so the loop ends on the same kind of
        // screen it started from.
        for (int item : new int[] { R.id.md_bichao_data, R.id.md_all_data, R.id.md_hormone_data }) {
            screen.findViewById(item).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The class name from the started intent is loaded with Class.forName and built with
            // that intent; the unchecked cast needs every target to extend AbsMenuDrawerActivity.
            screen = Robolectric.buildActivity((Class<AbsMenuDrawerActivity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            assertTrue(screen.findViewById(item).isSelected());
        }
    }
}
