/*
 * Turns ovulation test strip records and the user's cycle data into ovulation-day forecasts, and
 * writes the resulting cycle phases to the period record table. The forecast methods read the last
 * menses start and collect that cycle's strip results through getPlTestResults. They split off the
 * newest result and pass both parts to the calculator, dividing milliseconds by 1000 on the way in
 * and multiplying seconds by 1000 on the way out. The update and create methods then set the
 * fertile, luteal and next-period dates at fixed day offsets from the ovulation day.
 */
package com.norrivo.utils;

import android.content.Context;

import com.norrivo.AppContext;
import com.norrivo.constant.ITask;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.TaskQueue;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.db.table.User;
import com.norrivo.net.entity.TaskActionList;
import com.zenvidex.zygote.MenstrualCalculator;
import com.zenvidex.zygote.RecordModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 排卵工具类
 * 
 */
public class OvulationHelper {
    private Context context;
    private MenstrualCalculator mc;

    public OvulationHelper(Context context) {
        this.context = context;
        mc = MenstrualCalculator.getInstance();
    }

    /**
     * 预测下次排卵日
     */
    public long forecastPlDate(String comeDate, int menodusTime) {
        // The calculator works in seconds, so the cycle length in days is converted too: 28 days
        // gives 28 * 24 * 3600 = 2,419,200. No strip results are passed, so the forecast rests
        // only on the start date and the cycle length.
        long yjStart = DateUtil.getLongFromString(comeDate) / 1000;
        MenstrualCalculator.ForecastResult result = mc.forecastOvulate(yjStart, 0L, menodusTime * 24 * 3600, 0L, null,
                null, true, null, null);
        return result.getDateP() * 1000;
    }

    /**
     * Returns null, not an empty list, when no row falls in the inclusive range; the list is empty
     * when rows exist but none has a readable value. Rows are ordered by date and then by
     * recordorder, so the last element is the newest test, which the forecast methods split off.
     */
    public List<RecordModel> getPlTestResults(String yjStartTime, String todate) {
        DBHelper dbHelper = AppContext.getDbHelper();
        List<TestPaperRecord> testPapers = dbHelper.queryAll("ovulation_record", TestPaperRecord.class,
                "recorddate>=? and recorddate<=?", new String[] { yjStartTime, todate }, "recorddate asc,recordorder asc");
        if (testPapers != null && testPapers.size() > 0) {
            List<RecordModel> plTests = new ArrayList<RecordModel>();
            for (TestPaperRecord r : testPapers) {
                if (getOvulateValue(r.getRecordvalue(), r.getRecordvaluetwo()) != -1) {
                    plTests.add(transRecordToModel(r));
                }
            }
            return plTests;
        }
        return null;
    }

    /**
     * Returns null when the record has no readable level. Levels 0 to 4 are shifted up by one to 1
     * to 5; a recordvaluetwo outside 0 to 4 matches no case and leaves the level at 0.
     */
    public RecordModel transRecordToModel(TestPaperRecord t) {
        RecordModel record = null;
        int value = getOvulateValue(t.getRecordvalue(), t.getRecordvaluetwo());
        if (value != -1) {
            int parseValue = 0;
            switch (value) {
            case 0:
                parseValue = 1;
                break;

            case 1:
                parseValue = 2;
                break;

            case 2:
                parseValue = 3;
                break;

            case 3:
                parseValue = 4;
                break;

            case 4:
                parseValue = 5;
                break;
            }
            // Date and time are joined with a space before parsing, so both fields must fit the
            // format DateUtil.parseDate expects. The time is in seconds, as the calculator expects.
            Date d = DateUtil.parseDate(t.getRecorddate() + " " + t.getRecordtime());
            record = new RecordModel(parseValue, d.getTime() / 1000);
        }
        return record;
    }

    /**
     * 更新排卵期
     */
    public void updatePhysicalPeriod(long plDateLong) {
        // Rewrites the phases of the record with the latest yjstarttime, which must exist, around
        // ovulation day D: fertile D-3 to D+1, luteal D+2 to D+13, next period D+14, lpendtime
        // D-1. With D on the 15th: fertile 12th to 16th, luteal 17th to 28th, next period the
        // 29th.
        DBHelper dbHelper = AppContext.getDbHelper();
        PhysicalPeriodRecord record = dbHelper.query("thysical_period_record", PhysicalPeriodRecord.class, null, null,
                "yjstarttime desc");
        // A zero date leaves the phase fields unchanged and only refreshes updatetime.
        if (plDateLong != 0) {
            String lpEndtime = DateUtil.formatFullDate(new Date(plDateLong - DAY));
            String plDateDayMin = DateUtil.formatFullDate(new Date(plDateLong));
            String plStarttime = DateUtil.formatFullDate(new Date(plDateLong - 3 * DAY));
            String plEndtime = DateUtil.formatFullDate(new Date(plDateLong + DAY));
            String htStartime = DateUtil.formatFullDate(new Date(plDateLong + 2 * DAY));
            String htEndtime = DateUtil.formatFullDate(new Date(plDateLong + 13 * DAY));
            String yjNexttime = DateUtil.formatFullDate(new Date(plDateLong + 14 * DAY));

            record.setLpendtime(lpEndtime);
            record.setPlstarttime(plStarttime);
            record.setOvulatorydate(plDateDayMin);
            record.setPlendtime(plEndtime);
            record.setHtstarttime(htStartime);
            record.setHtendtime(htEndtime);
            record.setYjnexttime(yjNexttime);
        }
        record.setUpdatetime(DateUtil.formatFullDate(new Date()));
        dbHelper.update("thysical_period_record", record, "date(yjstarttime)=?", new String[] { DateUtil.getDateString(record
                .getYjstarttime()) });
    }

    /**
     * The luteal phase ends the day before nextYjLong and the next period is nextYjLong itself.
     * There is no zero check, so both arguments must be real dates in milliseconds.
     */
    public void updatePhysicalPeriod(long plDateLong, long nextYjLong) {
        DBHelper dbHelper = AppContext.getDbHelper();
        PhysicalPeriodRecord record = dbHelper.query("thysical_period_record", PhysicalPeriodRecord.class, null, null,
                "yjstarttime desc");
        String lpEndtime = DateUtil.formatFullDate(new Date(plDateLong - DAY));
        String plDateDayMin = DateUtil.formatFullDate(new Date(plDateLong));
        String plStarttime = DateUtil.formatFullDate(new Date(plDateLong - 3 * DAY));
        String plEndtime = DateUtil.formatFullDate(new Date(plDateLong + DAY));
        String htStartime = DateUtil.formatFullDate(new Date(plDateLong + 2 * DAY));
        String htEndtime = DateUtil.formatFullDate(new Date(nextYjLong - DAY));
        String yjNexttime = DateUtil.formatFullDate(new Date(nextYjLong));

        record.setLpendtime(lpEndtime);
        record.setPlstarttime(plStarttime);
        record.setOvulatorydate(plDateDayMin);
        record.setPlendtime(plEndtime);
        record.setHtstarttime(htStartime);
        record.setHtendtime(htEndtime);
        record.setYjnexttime(yjNexttime);
        record.setUpdatetime(DateUtil.formatFullDate(new Date()));
        dbHelper.update("thysical_period_record", record, "date(yjstarttime)=?", new String[] { DateUtil.getDateString(record
                .getYjstarttime()) });
    }

    /**
     * 创建新周期并初始化数据
     */
    public void createNewPeriod(long PlDate) {
        // Menses fill days 0 to 4 from the user's last menses date, and lpstarttime is day 5.
        // Requires lastmensestime to be set; userid is "" when no primary id is stored.
        User user = AppContext.getDbUser();
        long yjStartTime = DateUtil.getLongFromString(user.getLastmensestime());
        PhysicalPeriodRecord record = new PhysicalPeriodRecord();
        record.setCreatetime(DateUtil.formatFullDate(new Date()));
        record.setUpdatetime(record.getCreatetime());
        record.setUserid(SPHelper.getPrimaryId(context));
        record.setYjstarttime(DateUtil.formatFullDate(new Date(yjStartTime)));
        record.setYjendtime(DateUtil.formatFullDate(new Date(yjStartTime + 4 * DAY)));
        record.setLpstarttime(DateUtil.formatFullDate(new Date(yjStartTime + 5 * DAY)));
        // With a zero date, only the menses and lpstarttime fields are filled. Otherwise lpendtime
        // is D-4, the day before the fertile window.
        if (PlDate != 0) {
            record.setLpendtime(DateUtil.formatFullDate(new Date(PlDate - 4 * DAY)));
            record.setPlstarttime(DateUtil.formatFullDate(new Date(PlDate - 3 * DAY)));
            record.setOvulatorydate(DateUtil.formatFullDate(new Date(PlDate)));
            record.setPlendtime(DateUtil.formatFullDate(new Date(PlDate + DAY)));
            record.setHtstarttime(DateUtil.formatFullDate(new Date(PlDate + 2 * DAY)));
            record.setHtendtime(DateUtil.formatFullDate(new Date(PlDate + 13 * DAY)));
            record.setYjnexttime(DateUtil.formatFullDate(new Date(PlDate + 14 * DAY)));

            // 如果计算出的黄体期结束时间早于今天，则调整为今天结束、明天进入新周期
            String toady = DateUtil.formatDate(new Date());
            // The string compare orders days only while both formats are the same year-first
            // fixed-width text. For ovulation 20 days ago, the luteal end falls 7 days ago, so it
            // becomes today and the next period becomes tomorrow.
            if (DateUtil.getDateString(record.getHtendtime()).compareTo(toady) < 0) {
                record.setHtendtime(DateUtil.appendMinTime(toady));
                record.setYjnexttime(DateUtil.formatFullDate(new Date(DateUtil.getLongFromString(toady) + DAY)));
            }
        }
        AppContext.getDbHelper().insert("thysical_period_record", record);
    }

    // 屏蔽已经生成的今日任务
    public void clearPhysicalTask() {
        // Today's strip entries are deleted outright, while today's matching tasks and actions are
        // only flagged with deletestate "1".
        DBHelper dbHelper = AppContext.getDbHelper();
        String today = DateUtil.formatDate(new Date());
        dbHelper.delete("ovulation_record", "date(recorddate)=?", new String[] { today });
        List<TaskQueue> queue = dbHelper.queryAll("task_queue_lib", TaskQueue.class,
                "startdate=? and (taskid=? or taskid=238 or taskid=235 or taskid=236)", new String[] { today,
                        ITask.ID_OVULATION_TASK_STRING });
        if (queue != null) {
            for (TaskQueue q : queue) {
                q.setDeletestate("1");
                dbHelper.update("task_queue_lib", q, "date(startdate)=? and taskid=?", new String[] { today, q.getTaskid() });
                List<TaskActionList.TaskAction> actions = dbHelper.queryAll("task_action_record",
                        TaskActionList.TaskAction.class,
                        "recorddate=? and (taskid=? or taskid=238 or taskid=235 or taskid=236)", new String[] { today,
                                ITask.ID_OVULATION_TASK_STRING });
                if (actions != null) {
                    for (TaskActionList.TaskAction action : actions) {
                        action.setDeletestate("1");
                        dbHelper.update("task_action_record", action, "date(recorddate)=? and taskid=?", new String[] {
                                today, action.getTaskid() });
                    }
                }
            }
        }
    }

    /**
     * 获取排卵试纸检测数值(历史兼容)
     */
    public int getOvulateValue(String recordValue, int recordValueTwo) {
        // recordValueTwo wins whenever it isn't -1; only then is the text field read, as a digit
        // or a Chinese label, so "2" and its label both give 2. Null or any other text gives -1.
        int parseValue = -1;
        if (recordValueTwo != -1) {
            parseValue = recordValueTwo;
        }
        else {
            if ("0".equals(recordValue) || "阴性".equals(recordValue)) {
                parseValue = 0;
            }
            else if ("1".equals(recordValue) || "弱弱阳".equals(recordValue)) {
                parseValue = 1;
            }
            else if ("2".equals(recordValue) || "弱阳".equals(recordValue)) {
                parseValue = 2;
            }
            else if ("3".equals(recordValue) || "阳性".equals(recordValue)) {
                parseValue = 3;
            }
            else if ("4".equals(recordValue) || "强阳".equals(recordValue)) {
                parseValue = 4;
            }
        }
        return parseValue;
    }

    public boolean isOvulated() {
        boolean isOvulationStop = false;
        User user = AppContext.getDbUser();
        if (user != null && user.getLastmensestime() != null && !user.getLastmensestime().equals("")) {
            List<RecordModel> plTests = getPlTestResults(user.getLastmensestime(), DateUtil.formatDate(new Date()));
            RecordModel lastPlTest = null;
            // Needs two or more tests to split off the newest; with exactly one, lastPlTest stays
            // null and the list keeps that result. Without a user or a menses date the answer is
            // false.
            if (plTests != null && plTests.size() > 1) {
                lastPlTest = plTests.get(plTests.size() - 1);
                plTests.remove(plTests.size() - 1);
            }
            MenstrualCalculator.FigureResult result = mc.calculate(lastPlTest, plTests);
            isOvulationStop = result.isStopTest();
        }
        return isOvulationStop;
    }

    /**
     * 预测本周期排卵日
     */
    public long getThisPlDate() {
        // Needs a user with lastmensestime and ismensesregular set. A regular cycle ("0") passes
        // minmenseduration, which must parse as an int, as days in seconds; an irregular cycle
        // passes 0.
        User user = AppContext.getDbUser();
        long firstTime = DateUtil.parseDate(user.getLastmensestime()).getTime() / 1000;
        boolean regular = user.getIsmensesregular().equals("0");
        int stableTime = regular ? Integer.parseInt(user.getMinmenseduration()) : 0;
        List<RecordModel> plTests = getPlTestResults(user.getLastmensestime(), DateUtil.formatDate(new Date()));
        RecordModel lastPlTest = null;
        if (plTests != null && plTests.size() != 0) {
            lastPlTest = plTests.get(plTests.size() - 1);
            plTests.remove(plTests.size() - 1);
        }
        MenstrualCalculator.ForecastResult result = mc.forecastOvulate(firstTime, 0L, stableTime * 24 * 3600, 0L,
                lastPlTest, plTests, regular, null, null);
        // The calculator's seconds are turned into milliseconds.
        long day = result.getDateP() * 1000;
        return day;
    }

    public long getLastPlDate(String lastPlDate) {
        DBHelper dbHelper = AppContext.getDbHelper();
        // The cycle length is lastPlDate minus the last menses start, in seconds; 28 days apart
        // gives 2,419,200. Only tests up to lastPlDate are used.
        User user = dbHelper.query("user", User.class, null, null);
        String firstTimestr = user.getLastmensestime();
        long firstTime = DateUtil.parseDate(firstTimestr).getTime() / 1000;
        long lastTime = DateUtil.getLongFromString(lastPlDate) / 1000;
        boolean regular = user.getIsmensesregular().equals("0");
        List<RecordModel> plTests = getPlTestResults(user.getLastmensestime(), lastPlDate);
        RecordModel lastPlTest = null;
        if (plTests != null && plTests.size() != 0) {
            lastPlTest = plTests.get(plTests.size() - 1);
            plTests.remove(plTests.size() - 1);
        }
        MenstrualCalculator.ForecastResult result = mc.forecastOvulate(firstTime, lastTime, lastTime - firstTime, 0L,
                lastPlTest, plTests, regular, null, null);
        long day = result.getDateP() * 1000;
        return day;
    }

    /**
     * 86,400,000 as an int; multiples up to 14 stay below Integer.MAX_VALUE, and adding them to a
     * long date widens the sum.
     */
    public static final int DAY = 86400 * 1000;
}
