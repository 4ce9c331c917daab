/*
 * Month grid for cycle tracking: setCalendar fills the shared DayContent list with the last days
 * of the previous month, each day of the displayed month and the first days of the next, so rows
 * start on Sunday and the cell count is a multiple of seven. For each current-month day it marks
 * the selection and the reference date, and, once the user row has a last menses time,
 * setPeriodInfo queries the local database for intercourse records, recorded period and ovulation
 * ranges and, for regular non-pregnant users, a predicted next cycle. Clicks and roll change the
 * month or selection and rebuild the list; a listener hears each newly selected date.
 */
package com.norrivo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.IntercourseRecord;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.User;
import com.norrivo.net.entity.DayContent;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.OvulationHelper;
import com.norrivo.widget.adapters.CalendarAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import com.jalbenia.commons.util.StringUtil;

public class CalendarView extends GridView implements AdapterView.OnItemClickListener {

    private Context context;
    private CalendarAdapter adapter;
    private GregorianCalendar calendar;
    /**
     * Same list instance the adapter was built on; setCalendar clears and refills it in place,
     * then notifies the adapter.
     */
    private ArrayList<DayContent> data;
    private OnUpdateDateListener updateDateListener;
    /**
     * Holds the previous month's length during the leading-cell pass, then the displayed month's
     * length.
     */
    private int maxDay;
    /**
     * Day of month of the selection in the displayed month; setCalendar clamps it to the month
     * length, so 31 becomes 30 on moving to a 30-day month.
     */
    private int selectedDay;
    /**
     * Reference date: the month shown after init or clearSelectDay, and, through orinDateStr, the
     * day flagged as current.
     */
    private Date orinDate;
    private String orinDateStr;
    private OvulationHelper ovulationHelper;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelector(R.color.transparent);
        this.context = context;
        // Created before init because init runs setCalendar, whose prediction path calls
        // ovulationHelper.
        ovulationHelper = new OvulationHelper(context);
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        setNumColumns(7);
        setColumnWidth(0);
        data = new ArrayList<DayContent>();
        adapter = new CalendarAdapter(context, data);
        setAdapter(adapter);
        setOnItemClickListener(this);
        orinDate = new Date();
        orinDateStr = DateUtil.formatDate(orinDate);
        selectedDay = Calendar.getInstance().get(Calendar.DATE);
        calendar = new GregorianCalendar();
        calendar.setTime(orinDate);
        setCalendar();
    }

    /**
     * Rebuilds data for the month held by calendar and leaves calendar on that month; only year
     * and month are read from it afterwards, since the leading pass moves its day to the previous
     * month's last day.
     */
    private synchronized void setCalendar() {
        data.clear();
        int month = calendar.get(Calendar.MONTH);
        // Calendar.roll never carries into larger fields, so stepping back from January needs the
        // year rolled back by hand.
        if(month == 0)
            calendar.roll(Calendar.YEAR, false);
        calendar.roll(Calendar.MONTH, false);// 获取当前月的上一个月
        maxDay = calendar.getActualMaximum(Calendar.DATE);// 获取上个月的最大天数
        calendar.set(Calendar.DATE, maxDay);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which equals the number of cells
        // that last day fills in its week; a Saturday ends a full week, so no leading cells are
        // added.
        int weedDay = calendar.get(Calendar.DAY_OF_WEEK);
        if(weedDay != 7) {

            for(int i = 0 ; i < weedDay ; i++) {
                DayContent dc = new DayContent();
                // Example: a 30-day previous month ending on a Wednesday (4) yields cells 27, 28,
                // 29 and 30.
                dc.setDay(maxDay - (weedDay - i - 1));// 由上个月最后一天的星期几推算出需要显示的上月天数
                dc.setMonthState(-1);
                data.add(dc);
            }
        }
        // Undo the step back so calendar is on the displayed month again.
        if(month == 0)
            calendar.roll(Calendar.YEAR, true);
        calendar.roll(Calendar.MONTH, true);// 恢复到当前月

        maxDay = calendar.getActualMaximum(Calendar.DATE);// 获取本月份天数
        DBHelper dbHelper = AppContext.getDbHelper();
        selectedDay = selectedDay > maxDay ? maxDay : selectedDay;
        for(int i = 0 ; i < maxDay ; i++) {// 加载本月份的天数到data
            DayContent dc = new DayContent();
            if(selectedDay == (i + 1))
                dc.setSelected(true);
            dc.setDay(i + 1);
            dc.setMonthState(0);
            int year = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            // The unpadded year-month-day text goes through parse and format with the yyyy-MM-dd
            // pattern so each day is named by one yyyy-MM-dd string for the lookups and
            // comparisons below.
            Date date = DateUtil.parseDate("yyyy-MM-dd", new StringBuilder().append(year).append("-").append(m).append("-").append((i + 1)).toString());
            String recorddata = DateUtil.formatDate("yyyy-MM-dd", date);
            if(recorddata.equals(orinDateStr))
                dc.setCurrentDay(true);
            // The user row is read for each day; without a last menses time no period data is
            // looked up.
            User user = AppContext.getDbUser();
            if(StringUtil.isNotEmpty(user.getLastmensestime())) {
                setPeriodInfo(dbHelper, user, dc, recorddata);
            }
            data.add(dc);
        }

        // Pad the last row with the next month's first days; example: 4 leading cells plus 30 days
        // give 34, 34 % 7 = 6, so one cell numbered 1 is added.
        if(data.size() % 7 != 0) {
            int count = 7 - data.size() % 7;
            for(int i = 0 ; i < count ; i++) {
                DayContent dc = new DayContent();
                dc.setDay(i + 1);
                dc.setMonthState(1);
                data.add(dc);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets intercourse and cycle flags on one day cell, using recorddata as the key for the
     * database queries.
     */
    private void setPeriodInfo(DBHelper dbHelper, User user, DayContent dc, String recorddata) {
        // Only rows whose deletestate is 0 count.
        IntercourseRecord intercourseRecord = dbHelper.query("intercourse_record", IntercourseRecord.class, "recordtime=? and deletestate=?", new String[] {recorddata, "0"});
        if(intercourseRecord != null) {
            dc.setInterCourse(true);
        }

        // Ordered by yjstarttime descending, so the query targets the latest cycle that started on
        // or before this day; its ranges are applied as not predicted.
        PhysicalPeriodRecord phisicalPeriod = dbHelper.query("thysical_period_record", PhysicalPeriodRecord.class, "yjstarttime<=?", new String[] {recorddata}, "yjstarttime desc");
        if(phisicalPeriod != null) {
            String mensesStartDate = phisicalPeriod.getYjstarttime();
            String mensesEndDate = phisicalPeriod.getYjendtime();
            String ovulationStartDate = phisicalPeriod.getPlstarttime();
            String ovulationEndDate = phisicalPeriod.getPlendtime();
            String ovulationDay = phisicalPeriod.getOvulatorydate();
            setSpecialDay(dc, recorddata, mensesStartDate, mensesEndDate, ovulationStartDate, ovulationEndDate, ovulationDay, false);
        }

        // isRegular is true when ismensesregular is 0; isPregnant is true when ispregnancy is 1.
        boolean isRegular = "0".equals(user.getIsmensesregular());
        boolean isPregnant = "1".equals(user.getIspregnancy());

        if(isRegular && !isPregnant) {// 根据最近一条周期记录预测下一周期
            // Uses the latest period record overall; without one there is nothing to predict from.
            PhysicalPeriodRecord record = dbHelper.query("thysical_period_record", PhysicalPeriodRecord.class, null, null, "yjstarttime desc");
            if(record == null)
                return;
            String nextYjStart = record.getYjnexttime();
            // Predicted menses spans the next start plus four days.
            String nextYjEnd = DateUtil.getStringFromLong(DateUtil.getLongFromString(nextYjStart) + 4 * OvulationHelper.DAY);
            // The minimum menses duration from the user row is parsed as an int and passed with
            // the predicted start to the forecast.
            long nextPlDateL = ovulationHelper.forecastPlDate(nextYjStart, Integer.parseInt(user.getMinmenseduration()));
            String nextPlDay = DateUtil.getStringFromLong(nextPlDateL);
            // The ovulation window runs from three days before the forecast day to one day after;
            // example: forecast day D gives a window D-3 to D+1 with D flagged as the ovulation
            // day.
            String nextPlstart = DateUtil.getStringFromLong(nextPlDateL - 3 * OvulationHelper.DAY);
            String nextPlEnd = DateUtil.getStringFromLong(nextPlDateL + OvulationHelper.DAY);
            // Applied after the recorded pass, so a day can gain a predicted flag on top of a
            // recorded one, and its predicted state then becomes true.
            setSpecialDay(dc, recorddata, nextYjStart, nextYjEnd, nextPlstart, nextPlEnd, nextPlDay, true);
        }
    }

    /**
     * Sets at most one flag per call: the first matching branch wins, with menses start, end and
     * inner days checked before the ovulation day, window start, end and inner days. Inner-day
     * checks use compareTo on strings, which follows calendar order only for fixed-width
     * yyyy-MM-dd text; both ends are excluded from the inner range because they have their own
     * branches.
     */
    private void setSpecialDay(DayContent dc, String recorddata, String mensesStartDate, String mensesEndDate, String ovulationStartDate, String ovulationEndDate, String ovulationDay,
        boolean isPredict) {
        if(recorddata.equals(mensesStartDate)) {             // 经期开始日期
            dc.setStartMenses(true);
            dc.setPredicted(isPredict);
        } else if(recorddata.equals(mensesEndDate)) {             // 经期结束日期
            dc.setEndMenses(true);
            dc.setPredicted(isPredict);
        } else if(recorddata.compareTo(mensesStartDate) > 0 && recorddata.compareTo(mensesEndDate) < 0) {
            dc.setMenses(true);                 //间隔经期
            dc.setPredicted(isPredict);
        } else if(recorddata.equals(ovulationDay)) {    // 排卵日
            dc.setPlDay(true);
            dc.setPredicted(isPredict);
        } else if(recorddata.equals(ovulationStartDate)) {    // 排卵期开始日期
            dc.setStartOvulation(true);
            dc.setPredicted(isPredict);
        } else if(recorddata.equals(ovulationEndDate)) {    // 排卵期结束日期
            dc.setEndOvulation(true);
            dc.setPredicted(isPredict);
        } else if(StringUtil.isNotEmpty(ovulationStartDate) && recorddata.compareTo(ovulationStartDate) > 0 && recorddata.compareTo(ovulationEndDate) < 0) {
            dc.setPlPeriod(true);
            dc.setPredicted(isPredict);
        }
    }

    /**
     * Rebuilds the grid for the current month and selection.
     */
    public void update() {
        setCalendar();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DayContent dc = data.get(position);
        int day = dc.getDay();
        if(selectedDay != day) {
            selectedDay = day;

            int monthState = dc.getMonthState();
            if(monthState == -1) {
                roll(false);
            } else if(monthState == 1) {
                roll(true);
            } else {
                for(DayContent d : data) {
                    d.setSelected(false);
                }
                dc.setSelected(true);
                adapter.notifyDataSetChanged();
            }
            if(updateDateListener != null) {
                // Built after any roll, so year and month are those now displayed.
                Date date = DateUtil.parseDate("yyyy-M-d", new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-").append((calendar.get(Calendar.MONTH) + 1)).append("-").append(selectedDay).toString());
                updateDateListener.onUpdateDate(date);
            }
        }
    }

    /**
     * Steps the displayed month back or forward by one and rebuilds. Rolling MONTH does not carry,
     * so the year is rolled by hand at the January and December edges; example: December forward
     * gives January of the next year.
     */
    public void roll(boolean add) {
        int m = calendar.get(Calendar.MONTH);
        if(m == Calendar.JANUARY && !add) {
            calendar.roll(Calendar.YEAR, false);
        } else if(m == Calendar.DECEMBER && add) {
            calendar.roll(Calendar.YEAR, true);
        }
        calendar.roll(Calendar.MONTH, add);
        setCalendar();
    }

    public void setOnUpdateDateListener(OnUpdateDateListener listener) {
        updateDateListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height lets the grid measure every row at full height instead of
        // scrolling itself, so it can sit inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void clearSelectDay() {
        // The day comes from the system clock while the month comes from orinDate, which
        // setActionDate may have changed.
        selectedDay = Calendar.getInstance().get(Calendar.DATE);
        calendar.setTime(orinDate);
        setCalendar();
    }
    
    /**
     * Moves the reference date without rebuilding; the new current-day marker shows on the next
     * update, roll or clearSelectDay.
     */
    public void setActionDate(Date date){
        orinDate=date;
        orinDateStr=DateUtil.formatDate(date);
    }

    /**
     * Receives the newly selected date after a click changes the selection.
     */
    public interface OnUpdateDateListener {

        public void onUpdateDate(Date date);
    }
}
