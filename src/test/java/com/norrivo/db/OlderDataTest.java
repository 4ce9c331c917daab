/*
 * Exercises the older local database through DBHelper and the cycle arithmetic that
 * OvulationHelper builds on it. Task actions are queried and updated by calendar day with SQLite's
 * date(). Task strings fetched twice must not duplicate their rows or queue entries. Test-paper
 * readings come back as numbers within a date range, and a regular cycle yields an ovulation date
 * and a stored period record. Each test writes its own rows through AppContext's database, and the
 * last test also changes the user row through AppContext.
 */
package com.norrivo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norrivo.AppContext;
import com.norrivo.TestServer;
import com.norrivo.asyntasks.GetTaskStringTask;
import com.norrivo.constant.IWebParams;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.db.table.User;
import com.norrivo.net.entity.TaskActionList.TaskAction;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.OvulationHelper;
import com.norrivo.utils.SPHelper;
import com.zenvidex.zygote.RecordModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/**
 * The older version's local database (DBHelper over its reflection-made tables) and the cycle
 * dates OvulationHelper works out from it.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderDataTest {

    /**
     * Builds an unsaved task action with slipvalue 3 and deletestate 0, so a later update shows up
     * as the change to 1.
     */
    private static TaskAction action(String taskid, String recorddate) {
        TaskAction a = new TaskAction();
        a.setTaskid(taskid);
        a.setRecorddate(recorddate);
        a.setSlipvalue("3");
        a.setDeletestate("0");
        return a;
    }

    @Test
    public void recordsAreFoundAndUpdatedByTheirDay() {
        DBHelper db = AppContext.getDbHelper();
        db.insert(ITable.TASK_ACTION_RECORD, action("7", "2026-03-05 08:00:00"));
        db.insert(ITable.TASK_ACTION_RECORD, action("7", "2026-03-06 09:30:00"));

        // date(recorddate) drops the clock part, so the 08:00 row matches the day string and the
        // next day's row does not.
        List<TaskAction> day = db.queryAll(ITable.TASK_ACTION_RECORD, TaskAction.class,
                "taskid=? and date(recorddate)=?", new String[] { "7", "2026-03-05" });
        assertEquals(1, day.size());
        assertEquals("2026-03-05 08:00:00", day.get(0).getRecorddate());
        assertEquals("3", day.get(0).getSlipvalue());

        TaskAction a = day.get(0);
        a.setDeletestate("1");
        // The where clause matches one day only, so the following day's row keeps deletestate 0.
        db.update(ITable.TASK_ACTION_RECORD, a, "date(recorddate)=? and taskid=?", new String[] { "2026-03-05", "7" });
        assertEquals(1, db.count(ITable.TASK_ACTION_RECORD, "deletestate=?", new String[] { "1" }));
        assertEquals("0", db.query(ITable.TASK_ACTION_RECORD, TaskAction.class, "date(recorddate)=?",
                new String[] { "2026-03-06" }).getDeletestate());
    }

    /** A task string the stand-in sends again (updated there since) is updated in place, not stored and queued twice. */
    @Test
    public void aTaskStringSentAgainIsStoredAndQueuedOnce() throws Exception {
        TestServer.get();
        SPHelper.getSP(AppContext.getInstance()).edit().putString("primary_id", "older-data-1").commit();
        new GetTaskStringTask(AppContext.getInstance()).execute(IWebParams.GET_TASK_STRING).get();
        // Rewriting updatetime makes the stored rows differ from the server's copy before the
        // second fetch.
        AppContext.getDb().execSQL("update task_string set updatetime='2026-11-30 08:00:00'");
        new GetTaskStringTask(AppContext.getInstance()).execute(IWebParams.GET_TASK_STRING).get();
        DBHelper db = AppContext.getDbHelper();
        // After two fetches, task 238 must appear once in each table.
        assertEquals(1, db.count(ITable.TASK_STRING, "taskid=?", new String[] { "238" }));
        assertEquals(1, db.count(ITable.TASK_QUEUE_LIB, "taskid=?", new String[] { "238" }));
    }

    private static void paper(String date, String time, int order, String value, int valuetwo) {
        TestPaperRecord r = new TestPaperRecord();
        r.setRecorddate(date);
        r.setRecordtime(time);
        r.setRecordorder(order);
        r.setRecordvalue(value);
        r.setRecordvaluetwo(valuetwo);
        AppContext.getDbHelper().insert(ITable.OVULATION_RECORD, r);
    }

    @Test
    public void testPaperReadingsComeBackInTheirDaysInOrderAndOnlyKnownValues() {
        paper("2026-03-05", "09:00:00", 0, "1", -1);
        paper("2026-03-03", "20:00:00", 1, "强阳", -1);
        paper("2026-03-03", "08:00:00", 0, "看不清", -1);
        paper("2026-03-20", "08:00:00", 0, "4", -1);

        // Of the four readings only two come back: the later day lies outside the range, and the
        // reading with an unrecognised value is skipped.
        List<RecordModel> readings = new OvulationHelper(AppContext.getInstance())
                .getPlTestResults("2026-03-01", "2026-03-10");
        assertEquals(2, readings.size());
        // The strong-positive reading comes back as 5 and the string value 1 as 2; time is in
        // seconds, hence the division by 1000.
        assertEquals(5, readings.get(0).value);
        assertEquals(DateUtil.parseDate("2026-03-03 20:00:00").getTime() / 1000, readings.get(0).time);
        assertEquals(2, readings.get(1).value);
        // A range with no readings yields null, not an empty list.
        assertNull(new OvulationHelper(AppContext.getInstance()).getPlTestResults("2026-04-01", "2026-04-30"));
    }

    @Test
    public void aRegularCycleForecastsOvulationTwoWeeksBeforeTheNextMensesAndStoresThePeriod() {
        User user = AppContext.getDbUser();
        // With a 30-day cycle the next menses is 30 days after the last start, and ovulation is
        // forecast 14 days before that, which is 16 days after the start.
        user.setLastmensestime("2026-03-01 00:00:00");
        user.setIsmensesregular("0");
        user.setMinmenseduration("30");
        AppContext.updateUser();

        OvulationHelper helper = new OvulationHelper(AppContext.getInstance());
        // getThisPlDate returns epoch milliseconds, which are wrapped in a Date for formatting.
        long pl = helper.getThisPlDate();
        assertEquals("2026-03-17 00:00:00", DateUtil.formatFullDate(new Date(pl)));

        // The stored period's ovulatory window starts 3 days before the ovulation date it is
        // given.
        helper.createNewPeriod(pl);
        PhysicalPeriodRecord period = AppContext.getDbHelper().query(ITable.PHYSICAL_PERIOD_RECORD,
                PhysicalPeriodRecord.class, null, null, "yjstarttime desc");
        assertEquals("2026-03-01 00:00:00", period.getYjstarttime());
        assertEquals("2026-03-14 00:00:00", period.getPlstarttime());
        assertEquals("2026-03-17 00:00:00", period.getOvulatorydate());
        // the luteal phase ended before today: it now ends today and the next menses comes tomorrow
        assertEquals(DateUtil.formatDate(new Date()), DateUtil.getDateString(period.getHtendtime()));

        // With ismensesregular set to 1 no forecast is made, and getThisPlDate returns 0.
        user.setIsmensesregular("1");
        AppContext.updateUser();
        assertEquals(0, helper.getThisPlDate());
    }
}
