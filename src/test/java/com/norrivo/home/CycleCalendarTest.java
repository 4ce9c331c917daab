/*
 * Robolectric tests that drive the cycle calendar against TestServer and check it against cycles
 * worked out independently. Each test stores a last period through CycleUser, then calls
 * openCalendar, which loads the home page, clicks its period entry and builds CalendarActivity
 * from the intent that click starts. mismatch walks the month grid and compares every day's
 * bleeding, fertile and ovulation flags with its own arithmetic, so tests can poll it inside
 * TestServer.idleUntil while the screen redraws. assertMonth, cell and text are read-only helpers
 * over the same views, and openCalendar and mismatch are also called from CycleSettingsTest.
 */
package com.norrivo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.daily_record.CalendarActivity;
import com.norrivo.app.views.CustomDate;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.MensesHistory;
import com.norrivo.entity.User;
import com.norrivo.entity.social.PhysicalInfo;
import com.norrivo.utils.DatabaseHelper;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class CycleCalendarTest {
    /**
     * Formats a date the way the calendar's date labels are compared here, as zero-padded month
     * and day, for example "03-07".
     */
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    /** Home page first (it stores the cycles the calendar draws), then its period entry opens the calendar. */
    static CalendarActivity openCalendar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView info = main.findViewById(R.id.physical_info_message);
        // Waits until the home page has filled its info text and written PhysicalInfo rows,
        // because the calendar draws from what the page stores.
        TestServer.idleUntil(() -> info.getText().length() > 0
                && DatabaseHelper.getInstance(main).getDao(PhysicalInfo.class).countOf() > 0);
        // Drains every activity the page queued while loading, so the next getNextStartedActivity
        // call returns the one started by the click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the page started while loading
        }
        main.findViewById(R.id.menstruation_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building from the captured intent gives the calendar whatever extras the home page put
        // in it.
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        ListView list = (ListView) calendar.findViewById(R.id.list_view);
        // The history test reads periods from position 2 on, so more than two list items means at
        // least one period row has arrived; the grid and the ovulation label must also be present.
        TestServer.idleUntil(() -> list.getAdapter().getCount() > 2 && calendar.findViewById(R.id.calendar) != null
                && ((TextView) calendar.findViewById(R.id.pl_date_value)).getText().length() > 0);
        // the ovulation date interval comes back on its own
        TestServer.settle();
        return calendar;
    }

    /**
     * Every day of the shown month is marked as the cycles of `length` days from `start` put it:
     * bleeding for `duration` days, ovulation 14 days before the next period, fertile from 3 days
     * before ovulation to 1 day after it.
     */
    static void assertMonth(CalendarActivity calendar, LocalDate start, int duration, int length) {
        // Comparing with null puts mismatch's description of the first wrong day into the failure
        // message.
        assertEquals(null, mismatch(calendar, start, duration, length));
    }

    /** The first day of the shown month marked otherwise than the cycles put it, or null. */
    static String mismatch(CalendarActivity calendar, LocalDate start, int duration, int length) {
        GridView grid = (GridView) calendar.findViewById(R.id.calendar);
        int days = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CustomDate cell = (CustomDate) grid.getAdapter().getItem(i);
            // Only cells tagged 0 count as days of the shown month; cells with any other tag are
            // skipped and neither counted nor checked.
            if (cell.getTag() != 0) {
                continue;
            }
            days++;
            // Converts in the system zone, the same zone LocalDate.now() uses in the tests, so a
            // cell's date and the expected dates line up.
            LocalDate d = cell.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            boolean yj = false, pl = false, ov = false;
            // Checks four cycles forward from start, which covers the shown month and the next
            // one. For example, length 28 and start 10 days ago give cycles at -10, 18, 46 and 74
            // days from today. Days before start are expected unmarked.
            for (int k = 0; k < 4; k++) {
                LocalDate s = start.plusDays((long) k * length);
                // Ovulation is length minus 14 days after the cycle start: 14 days after for 28,
                // putting it on day 15; 21 days after for 35, putting it on day 22.
                LocalDate o = s.plusDays(length - 14);
                yj |= !d.isBefore(s) && !d.isAfter(s.plusDays(duration - 1));
                // The fertile window is o-3 through o+1, five days; for a 28-day cycle that is
                // days 12 to 16 counting the start as day 1.
                pl |= !d.isBefore(o.minusDays(3)) && !d.isAfter(o.plusDays(1));
                ov |= d.equals(o);
            }
            // All three flags must match; the first differing day is reported with the flags the
            // cell actually holds.
            if (yj != cell.isYJ() || pl != cell.isPLPeriod() || ov != cell.isPLDate()) {
                return d + " 月经期 " + cell.isYJ() + " 易孕期 " + cell.isPLPeriod() + " 排卵日 " + cell.isPLDate();
            }
        }
        // A month that yields fewer than 28 tagged cells means the grid has not been filled yet,
        // so idleUntil keeps polling instead of passing on an empty grid.
        return days >= 28 ? null : "month of " + days + " days";
    }

    /**
     * Reads a TextView's current text by id.
     */
    static String text(CalendarActivity calendar, int id) {
        return ((TextView) calendar.findViewById(id)).getText().toString();
    }

    @Test
    public void monthShowsThePeriodFertileAndOvulationDaysOfA28DayCycle() throws Exception {
        // With start 10 days back, today is in the first cycle and ovulation falls 4 days from
        // today.
        LocalDate start = LocalDate.now().minusDays(10);
        CycleUser.period(CycleUser.login("13900050011"), start, 5, 28);
        CalendarActivity calendar = openCalendar();
        // 28 days with 5 days' bleeding: ovulation on day 15, fertile days 12 to 16
        assertEquals(start.plusDays(14).format(MONTH_DAY), text(calendar, R.id.pl_date_value));
        // The period label shows the stored start date in month-day form.
        assertEquals(start.format(MONTH_DAY), text(calendar, R.id.menses_date_value));
        assertMonth(calendar, start, 5, 28);

        TextView title = (TextView) calendar.findViewById(R.id.calendar_date);
        String shown = title.getText().toString();
        // Turning to the next month checks that the marks carry on past the first month; the wait
        // on the title ensures the grid has been redrawn first.
        calendar.findViewById(R.id.calendar_next).performClick();
        TestServer.idleUntil(() -> !shown.equals(title.getText().toString()));
        assertMonth(calendar, start, 5, 28);
    }

    @Test
    public void markingThePeriodStartAndChangingTheLengthMoveTheDays() throws Exception {
        LocalDate start = LocalDate.now().minusDays(10);
        CycleUser.period(CycleUser.login("13900050012"), start, 5, 28);
        CalendarActivity calendar = openCalendar();

        // DatePicker months are 0-based, hence the minus 1 below; the wait requires both the label
        // and the grid to follow the new start.
        LocalDate marked = LocalDate.now().minusDays(3);
        calendar.findViewById(R.id.menses_date_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.pop_date_picker)).updateDate(marked.getYear(), marked.getMonthValue() - 1, marked.getDayOfMonth());
        dialog.findViewById(R.id.pop_date_confirm).performClick();
        TestServer.idleUntil(() -> text(calendar, R.id.menses_date_value).equals(marked.format(MONTH_DAY))
                && mismatch(calendar, marked, 5, 28) == null);

        // a 35-day cycle: ovulation on day 22
        calendar.findViewById(R.id.menses_period_edit).performClick();
        // The length and duration dialogs share the picker and confirm ids, so one code path sets
        // either value.
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.init_menses_picker)).setValue(35);
        dialog.findViewById(R.id.init_menses_period_confirm).performClick();
        TestServer.idleUntil(() -> text(calendar, R.id.menses_period_value).equals("35") && mismatch(calendar, marked, 5, 35) == null);

        // bleeding ends after 3 days
        calendar.findViewById(R.id.menses_day_edit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.init_menses_picker)).setValue(3);
        dialog.findViewById(R.id.init_menses_period_confirm).performClick();
        // With duration 3 the bleeding runs from marked to marked+2, while ovulation and fertile
        // days stay on the 35-day cycle.
        TestServer.idleUntil(() -> text(calendar, R.id.menses_day_value).equals("3") && mismatch(calendar, marked, 3, 35) == null);
    }

    /**
     * Returns the tag-0 cell for that day, or null when the day is not in the shown month.
     */
    private static CustomDate cell(CalendarActivity calendar, LocalDate day) {
        GridView grid = (GridView) calendar.findViewById(R.id.calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CustomDate cell = (CustomDate) grid.getAdapter().getItem(i);
            if (cell.getTag() == 0 && cell.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(day)) {
                return cell;
            }
        }
        return null;
    }

    /** A day with intercourse keeps its mark when the user turns to the next month and back. */
    @Test
    public void intercourseDayKeepsItsMarkAfterTurningTheMonth() throws Exception {
        User user = CycleUser.period(CycleUser.login("13900050015"), LocalDate.now().minusDays(10), 5, 28);
        LocalDate today = LocalDate.now();
        // Stores an intercourse record for today directly on the server before the calendar opens,
        // so the mark must come from what the calendar loads.
        JsonObject sex = new JsonObject();
        sex.addProperty("userid", user.getPatientid() + "");
        sex.addProperty("recordtime", today.toString());
        sex.addProperty("sextime", today.toString());
        sex.addProperty("iscontracept", 0);
        TestServer.call("POST", WebParams.DAILY_RECORD_DATA + "/sex", user.getToken(), "application/json; charset=UTF-8", sex.toString());
        CalendarActivity calendar = openCalendar();
        // Waits until today's cell has picked up the record.
        TestServer.idleUntil(() -> cell(calendar, today).isSex());

        TextView title = (TextView) calendar.findViewById(R.id.calendar_date);
        String shown = title.getText().toString();
        calendar.findViewById(R.id.calendar_next).performClick();
        TestServer.idleUntil(() -> !shown.equals(title.getText().toString()));
        // Going forward and then back forces the month to be rebuilt; the mark must survive that
        // rebuild.
        calendar.findViewById(R.id.calendar_pre).performClick();
        TestServer.idleUntil(() -> shown.equals(title.getText().toString()));
        assertTrue(cell(calendar, today).isSex());
    }

    @Test
    public void ovulationDayCannotBeSetDuringTheBleeding() throws Exception {
        // A start one day back puts today on day 2 of 5 bleeding days; the test checks the toast
        // text exactly as shown.
        CycleUser.period(CycleUser.login("13900050013"), LocalDate.now().minusDays(1), 5, 28);
        CalendarActivity calendar = openCalendar();
        calendar.findViewById(R.id.pl_date_edit).performClick();
        assertEquals("还没有到排卵期哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsPastPeriodsAndEditingOneRedrawsIt() throws Exception {
        // The two periods are 30 days apart, and the newer one is stored last.
        LocalDate first = LocalDate.now().minusDays(40);
        LocalDate second = LocalDate.now().minusDays(10);
        com.norrivo.entity.User user = CycleUser.period(CycleUser.login("13900050014"), first, 5, 28);
        TestServer.call("GET", com.norrivo.constant.WebParams.GET_MENSES_RECORD_HISTORY, user.getToken(), null, null);
        CycleUser.period(user, second, 5, 28);
        CalendarActivity calendar = openCalendar();
        ListView list = (ListView) calendar.findViewById(R.id.list_view);
        // Two leading items, then history newest first: second at position 2 and first at position
        // 3.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(second.toString(), ((MensesHistory) list.getAdapter().getItem(2)).getStartdate());
        assertEquals(first.toString(), ((MensesHistory) list.getAdapter().getItem(3)).getStartdate());

        // getView builds the row for position 3 so its content view can be read and clicked.
        TextView old = list.getAdapter().getView(3, null, list).findViewById(R.id.menses_record_content);
        // The row shows the ISO start date followed by the stored duration of 5.
        assertEquals(first + ", 持续5天", old.getText().toString());
        old.performClick();
        // The edit dialog opens a day picker on top of itself, so the latest dialog changes
        // between these two lookups.
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.rl_long).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ((NumberPicker) days.findViewById(R.id.init_menses_picker)).setValue(3);
        days.findViewById(R.id.init_menses_period_confirm).performClick();
        // The picker is confirmed before the edit dialog, so the new duration of 3 is what gets
        // saved.
        edit.findViewById(R.id.btn_confirm).performClick();
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 4
                && ((MensesHistory) list.getAdapter().getItem(3)).getDuration() == 3);
        // the calendar turns to the edited period's month: its bleeding now lasts 3 days
        TestServer.idleUntil(() -> cell(calendar, first) != null && cell(calendar, first).isYJ());
        // Day 3 may fall in the next month, where cell returns null, so null is accepted;
        // otherwise it must still be a bleeding day.
        CustomDate third = cell(calendar, first.plusDays(2));
        assertTrue(third == null || third.isYJ());
        // Day 4 must no longer be marked as bleeding once the duration is 3.
        CustomDate fourth = cell(calendar, first.plusDays(3));
        assertTrue(fourth == null || !fourth.isYJ());
    }
}
