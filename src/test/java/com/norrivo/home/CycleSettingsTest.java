/*
 * Robolectric tests for the two screens that set cycle values: first-time initial info and the
 * period settings page. Each test signs in through CycleUser, fills a screen through its dialogs
 * and saves with menu_text. The saving tests then open the calendar with
 * CycleCalendarTest.openCalendar and poll CycleCalendarTest.mismatch until the grid follows the
 * saved start, duration and length. The rejection tests check the toast and that the screen stays
 * open.
 */
package com.norrivo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.daily_record.CalendarActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.app.activity.person_info.PhysicalPeriodSettingActivity;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class CycleSettingsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    /**
     * Opens the shared duration and length dialog, sets bleeding days on one picker and cycle
     * length on the other, then confirms.
     */
    private static void pickDays(Activity screen, int bleeding, int length) {
        screen.findViewById(R.id.ll_menses_period).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.init_menses_picker)).setValue(bleeding);
        ((NumberPicker) dialog.findViewById(R.id.init_period_picker)).setValue(length);
        dialog.findViewById(R.id.init_menses_period_confirm).performClick();
    }

    @Test
    public void initialInfoStoresThePeriodAndTheCalendarFollowsIt() throws Exception {
        // Only signs in and stores no period, so every value on the screen comes from the dialogs
        // below.
        CycleUser.login("13900050021");
        InitialInfoActivity screen = Robolectric.buildActivity(InitialInfoActivity.class).setup().get();
        LocalDate start = LocalDate.now().minusDays(8);
        screen.findViewById(R.id.initial_info_last_menses).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.pop_date_picker)).updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        dialog.findViewById(R.id.pop_date_confirm).performClick();
        pickDays(screen, 4, 30);
        // The summary label reflects both picked values before anything is saved.
        assertEquals("经期4天  周期30天", ((TextView) screen.findViewById(R.id.initial_menses)).getText().toString());
        // The age and preparation dialogs are confirmed with whatever their pickers show by
        // default.
        screen.findViewById(R.id.initial_info_age).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.age_confirm).performClick();
        screen.findViewById(R.id.initial_info_perpare_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.init_prepare_confirm).performClick();
        screen.findViewById(R.id.menu_text).performClick();
        // Saving finishes the screen once the server answers, so the wait ends on isFinishing.
        TestServer.idleUntil(screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        CalendarActivity calendar = CycleCalendarTest.openCalendar();
        // With 4 bleeding days and a 30-day cycle, the grid should mark ovulation 16 days after
        // start.
        TestServer.idleUntil(() -> CycleCalendarTest.mismatch(calendar, start, 4, 30) == null);
    }

    @Test
    public void initialInfoWithoutTheLastPeriodIsNotSaved() throws Exception {
        CycleUser.login("13900050022");
        InitialInfoActivity screen = Robolectric.buildActivity(InitialInfoActivity.class).setup().get();
        pickDays(screen, 4, 30);
        screen.findViewById(R.id.menu_text).performClick();
        // The toast and the open screen are checked straight after the click, with no waiting; the
        // last-period date was never picked.
        assertEquals("请完整地填写信息！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void initialInfoWithoutTheAgeIsNotSaved() throws Exception {
        CycleUser.login("13900050024");
        InitialInfoActivity screen = Robolectric.buildActivity(InitialInfoActivity.class).setup().get();
        screen.findViewById(R.id.initial_info_last_menses).performClick();
        // The date is confirmed with the picker's default, but the age dialog is never opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_date_confirm).performClick();
        screen.findViewById(R.id.initial_info_perpare_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.init_prepare_confirm).performClick();
        screen.findViewById(R.id.menu_text).performClick();
        assertEquals("请完整地填写信息！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void periodSettingsChangeLengthAndDurationAndTheCalendarFollows() throws Exception {
        LocalDate start = LocalDate.now().minusDays(10);
        CycleUser.period(CycleUser.login("13900050023"), start, 5, 28);
        PhysicalPeriodSettingActivity screen = Robolectric.buildActivity(PhysicalPeriodSettingActivity.class).setup().get();
        // The screen loads the stored start in ISO form, as LocalDate.toString produces it.
        assertEquals(start.toString(), ((TextView) screen.findViewById(R.id.initial_last_menses_time)).getText().toString());
        pickDays(screen, 6, 32);
        screen.findViewById(R.id.menu_text).performClick();
        TestServer.idleUntil(screen::isFinishing);

        CalendarActivity calendar = CycleCalendarTest.openCalendar();
        // Only duration and length change here; the start date stays the one stored above.
        assertEquals("32", ((TextView) calendar.findViewById(R.id.menses_period_value)).getText().toString());
        TestServer.idleUntil(() -> CycleCalendarTest.mismatch(calendar, start, 6, 32) == null);
    }
}
