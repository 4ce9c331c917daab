/*
 * Hosts each older daily-record fragment alone in a FragmentActivity whose intent carries the day
 * in the date extra. Each test fills the fragment's views and pauses the activity to trigger the
 * save, then reads the rows back through DBHelper. The rows cover hormone values, B-ultrasound
 * follicles with ovulation, test papers added through a dialog, and life states, emotion, diary
 * and discharge. Some tests first set the user's cycle fields and insert a period record, because
 * marking ovulation moves that record's ovulatory date. Tables are emptied at the start of a test
 * wherever a count or single-row query must see only that test's rows.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.fragment.DailyRecordBUltraFragment;
import com.norrivo.app.fragment.DailyRecordHormoneFragment;
import com.norrivo.app.fragment.DailyRecordPaperFragment;
import com.norrivo.app.fragment.DailyRecordLifeFragment;
import com.norrivo.db.table.EmotionRecord;
import com.norrivo.db.table.LifeRecord;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.TestPaperRecord;
import android.widget.ListView;
import android.widget.RadioButton;
import org.robolectric.shadows.ShadowToast;
import com.norrivo.db.table.BUltraRecord;
import com.norrivo.db.table.HormoneRecord;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.User;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.TextView;

import java.util.Calendar;

/** The older daily record fragments save the day's values into the local database when left. */
@RunWith(RobolectricTestRunner.class)
public class DailyRecordFragmentsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    /** A host screen for the day, showing one fragment. */
    private static ActivityController<FragmentActivity> host(String date, Fragment fragment) {
        // The fragments read the day being recorded from the date extra.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class, new Intent().putExtra("date", date));
        c.setup();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the transaction at once gives the fragment its view before the test touches it.
        c.get().getSupportFragmentManager().executePendingTransactions();
        return c;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void hormoneValuesAreSavedAndShownAgain() {
        // The table is emptied so the null and count checks below see only this test's rows.
        AppContext.getDbHelper().delete("hormone_record");
        DailyRecordHormoneFragment f = new DailyRecordHormoneFragment();
        ActivityController<FragmentActivity> c = host("2026-12-03", f);
        // The hormone fields stay hidden until the checkbox is ticked.
        assertEquals(View.GONE, f.getView().findViewById(R.id.daily_record_hormone_layout).getVisibility());
        // Pausing while the box is unticked saves nothing.
        c.pause();
        assertNull(AppContext.getDbHelper().query("hormone_record", HormoneRecord.class, null, null));

        ((CheckBox) f.getView().findViewById(R.id.daily_record_hormone_checkbox)).setChecked(true);
        type(f.getView(), R.id.daily_record_hormone_fsh, "6.5");
        type(f.getView(), R.id.daily_record_hormone_lh, "12");
        // resume() then pause() runs the save a second time, now with values.
        c.resume().pause();
        // The stored day carries a midnight time part.
        HormoneRecord saved = AppContext.getDbHelper().query("hormone_record", HormoneRecord.class, "recorddate=?", new String[] { "2026-12-03 00:00:00" });
        assertEquals(6.5f, saved.getFsh(), 0.001f);
        assertEquals(12f, saved.getLh(), 0.001f);

        DailyRecordHormoneFragment again = new DailyRecordHormoneFragment();
        ActivityController<FragmentActivity> c2 = host("2026-12-03", again);
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.daily_record_hormone_layout).getVisibility());
        // A reopened fragment expands its layout and shows the saved value.
        assertEquals("6.5", ((EditText) again.getView().findViewById(R.id.daily_record_hormone_fsh)).getText().toString());
        type(again.getView(), R.id.daily_record_hormone_fsh, "");
        c2.pause();
        // Clearing a field saves 0, and the same day's row is updated rather than duplicated.
        assertEquals(0f, AppContext.getDbHelper().query("hormone_record", HormoneRecord.class, null, null).getFsh(), 0.001f);
        assertEquals(1, AppContext.getDbHelper().count("hormone_record", null, null));
    }

    @Test
    public void bUltraFolliclesAndOvulationAreSaved() {
        AppContext.getDbHelper().delete("bultra_record");
        User user = AppContext.getDbUser();
        user.setIsmensesregular("0");
        user.setMinmenseduration("28");
        user.setLastmensestime("2026-12-01 00:00:00");
        // The cycle fields and the period record give the ovulation mark a period to move.
        AppContext.setUser(user);
        PhysicalPeriodRecord period = new PhysicalPeriodRecord();
        period.setYjstarttime("2026-12-01 00:00:00");
        AppContext.getDbHelper().insert("thysical_period_record", period);

        DailyRecordBUltraFragment f = new DailyRecordBUltraFragment();
        ActivityController<FragmentActivity> c = host("2026-12-13", f);
        View root = f.getView();
        ((CheckBox) root.findViewById(R.id.daily_record_bultra_checkbox)).setChecked(true);
        // The add button opens a dialog that takes width and height; confirming adds one follicle
        // to the left ovary.
        root.findViewById(R.id.daily_record_left_ovary_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_bultra_add_width)).setText("19");
        ((EditText) add.findViewById(R.id.dialog_bultra_add_height)).setText("18");
        add.findViewById(R.id.pop_bultra_add_confirm).performClick();
        type(root, R.id.daily_record_intima, "9");

        CheckBox ovulated = (CheckBox) root.findViewById(R.id.daily_record_ovaluted);
        // Ticking ovulated asks for confirmation, and once confirmed the box can no longer be
        // clicked.
        ovulated.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_confirm).performClick();
        assertEquals(false, ovulated.isClickable());
        c.pause();

        BUltraRecord saved = AppContext.getDbHelper().query("bultra_record", BUltraRecord.class, "recorddate=?", new String[] { "2026-12-13" });
        // Width and height are stored joined by ×.
        assertEquals("19×18", saved.getLeftovary());
        assertEquals("9", saved.getIntima());
        assertEquals(1, saved.getHasovulate());
        // The ovulation day is also kept in shared preferences under bultra_ovulated_date.
        assertEquals("2026-12-13", SPHelper.getSP(AppContext.getInstance()).getString("bultra_ovulated_date", ""));
        PhysicalPeriodRecord moved = AppContext.getDbHelper().query("thysical_period_record", PhysicalPeriodRecord.class, null, null);
        // The period's ovulatory date moves to the ovulation day; only the date part is compared.
        assertEquals("2026-12-13", moved.getOvulatorydate().substring(0, 10));
    }

    @Test
    public void testPapersAreAddedToTheDay() {
        AppContext.getDbHelper().delete("ovulation_record");
        User user = AppContext.getDbUser();
        user.setIsmensesregular("0");
        user.setMinmenseduration("28");
        user.setLastmensestime("2026-12-01 00:00:00");
        AppContext.setUser(user);
        DailyRecordPaperFragment f = new DailyRecordPaperFragment();
        host("2026-12-10", f);
        View root = f.getView();
        // Clicking the checkbox shows the paper layout.
        root.findViewById(R.id.daily_record_paper_checkbox).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.daily_record_paper_layout).getVisibility());
        root.findViewById(R.id.daily_record_paper_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving with neither a result nor a photo is refused with a toast.
        add.findViewById(R.id.daily_record_paper_save).performClick();
        assertEquals("请选择试纸结果或拍照", ShadowToast.getTextOfLatestToast());

        ((RadioButton) add.findViewById(R.id.daily_record_paper_qualitative_l3)).setChecked(true);
        add.findViewById(R.id.daily_record_paper_save).performClick();
        // The chosen l3 option is stored as its text value, and the list shows the one new paper.
        TestPaperRecord saved = AppContext.getDbHelper().query("ovulation_record", TestPaperRecord.class, "recorddate=?", new String[] { "2026-12-10" });
        assertEquals("弱阳", saved.getRecordvalue());
        assertEquals(1, ((ListView) root.findViewById(R.id.daily_record_paper_list)).getAdapter().getCount());
    }

    private static String day(int offset) {
        // Offsets today's date by whole days and formats it without a time, so -1 gives yesterday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return DateUtil.formatDate(c.getTime());
    }

    /** A negative paper hours after the strongest one: ovulation is dated on the strong paper's day. */
    @Test
    public void negativePaperAfterAStrongOneDatesOvulation() {
        DBHelper db = AppContext.getDbHelper();
        db.delete("ovulation_record");
        db.delete("thysical_period_record");
        User user = AppContext.getDbUser();
        user.setIsmensesregular("0");
        user.setMinmenseduration("28");
        // The cycle began five days ago, and the strong paper is dated two days ago in the
        // evening.
        user.setLastmensestime(day(-5) + " 00:00:00");
        AppContext.setUser(user);
        PhysicalPeriodRecord period = new PhysicalPeriodRecord();
        period.setYjstarttime(day(-5) + " 00:00:00");
        db.insert("thysical_period_record", period);
        TestPaperRecord strong = new TestPaperRecord();
        strong.setRecorddate(day(-2));
        strong.setRecordtime("20:00:00");
        strong.setRecordvalue("强阳");
        strong.setRecordvaluetwo(-1);
        db.insert("ovulation_record", strong);

        DailyRecordPaperFragment f = new DailyRecordPaperFragment();
        host(day(-1), f);
        f.getView().findViewById(R.id.daily_record_paper_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((RadioButton) add.findViewById(R.id.daily_record_paper_qualitative_l1)).setChecked(true);
        // Choosing l1 after the strong reading shows the already-ovulated advice before saving.
        assertEquals("亲，已经排卵了，可以在12小时内安排一次同房！",
                ((TextView) add.findViewById(R.id.daily_record_paper_advise)).getText().toString());
        add.findViewById(R.id.daily_record_paper_save).performClick();
        // Saving moves the period's ovulatory date to the strong paper's day, not to the day being
        // recorded.
        assertEquals(day(-2), db.query("thysical_period_record", PhysicalPeriodRecord.class, null, null).getOvulatorydate().substring(0, 10));
    }

    @Test
    public void lifeStatesEmotionDiaryAndWhitesAreSaved() throws Exception {
        // from the start: the task strings' rule queues 白带 (238) on 2026-12-08
        TestServer.signIn("13912018819", "小美");
        TestServer.start();
        User user = AppContext.getDbUser();
        user.setPregnancymodel(0);
        AppContext.setUser(user);

        DailyRecordLifeFragment f = new DailyRecordLifeFragment();
        ActivityController<FragmentActivity> c = host("2026-12-08", f);
        View root = f.getView();
        // The first state box's label is checked before it is ticked.
        CheckBox first = (CheckBox) root.findViewById(R.id.daily_record_state_1);
        assertEquals("运动", first.getText().toString());
        first.setChecked(true);
        ((CheckBox) root.findViewById(R.id.daily_record_state_2)).setChecked(true);
        ((RadioButton) root.findViewById(R.id.daily_record_emotion2)).setChecked(true);
        type(root, R.id.daily_record_diary, "今天去散步了");
        ((RadioButton) root.findViewById(R.id.daily_record_whites_alpha)).setChecked(true);
        // Pausing saves each part into its own table.
        c.pause();

        DBHelper db = AppContext.getDbHelper();
        // states are kept by their place in the list of all states: 运动 is the 9th, 熬夜 the 10th
        assertEquals("9,10", db.query("daily_record", LifeRecord.class, "date=? and type=?", new String[] { "2026-12-08", "1" }).getValue());
        // The diary is a daily_record row of type 0, stored beside the type 1 row that holds the
        // states.
        assertEquals("今天去散步了", db.query("daily_record", LifeRecord.class, "date=? and type=?", new String[] { "2026-12-08", "0" }).getRecordcontent());
        // Choosing emotion2 stores emotion 1.
        assertEquals(1, db.query("emotion_record", EmotionRecord.class, "recordtime=?", new String[] { "2026-12-08" }).getEmotion());
        // Choosing the discharge option records an action for task 238 with component 238003.
        assertEquals(1, db.count("task_action_record", "taskid=? and componentid1=?", new String[] { "238", "238003" }));

        DailyRecordLifeFragment again = new DailyRecordLifeFragment();
        host("2026-12-08", again);
        // A new fragment for the same day restores the saved selections.
        assertEquals(true, ((CheckBox) again.getView().findViewById(R.id.daily_record_state_2)).isChecked());
        assertEquals(true, ((RadioButton) again.getView().findViewById(R.id.daily_record_whites_alpha)).isChecked());
    }
}
