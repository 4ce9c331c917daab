/*
 * Shows one month as a seven-column grid of DayContent cells flagged for selection, today,
 * intercourse records, menstrual days and ovulation days, all read from the local database.
 * setCalendar fixes the month and selected day, then calls update, which clears and refills the
 * cell list shared with the adapter. Taps move the selection within the month and report the new
 * date to an optional listener. The calendar field holds the selected day between calls; update
 * moves it through each day of the month and then restores it.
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
import com.norrivo.widget.adapters.MensesCalendarAdapter;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MensesCalendarView extends GridView implements AdapterView.OnItemClickListener {

	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<DayContent> data;
	private MensesCalendarAdapter adapter;
	private GregorianCalendar calendar;
	/**
	 * Date given to setCalendar. clearSelectDay returns to it, and a non-null value means the view
	 * has been filled.
	 */
	private Date actionDate;
	private OnUpdateDateListener updateDateListener;

	private OvulationHelper ovulationHelper;

	public MensesCalendarView(Context context) {
		super(context);
		init(context);
	}

	public MensesCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		ovulationHelper = new OvulationHelper(context);
		calendar = new GregorianCalendar();
		data = new ArrayList<DayContent>();
		adapter = new MensesCalendarAdapter(context, data);
		setAdapter(adapter);
		setOnItemClickListener(this);
		setSelector(R.color.transparent);
		setNumColumns(7);
		setColumnWidth(0);
	}

	public void setCalendar(Date date) {
		this.actionDate = date;
		calendar.setTime(date);
		update();
	}

	public void clearSelectDay() {
		calendar.setTime(actionDate);
		update();
	}

    public boolean isInit(){
        return actionDate != null;
    }

	/**
	 * 更新月历数据
	 */
	public void update() {

		// 1 获取月历每一天的数据

		data.clear();

		DBHelper dbHelper = AppContext.getDbHelper();

		// Saved because the day-of-month is overwritten while walking the month below.
		int selectDay = calendar.get(GregorianCalendar.DAY_OF_MONTH);

		// 1.1首先将calendar月份设置为第1天，然后获取该月第一天在日历中是星期几
		calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) gets three blank
		// cells with day 0, and each row starts on Sunday.
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		// 1.2在每个月第1天前添加空白日加以补充
		for (int i = 0; i < weekDay - 1; i++) {
			DayContent dayContents = new DayContent();
			dayContents.setDay(0);
			data.add(dayContents);
		}

		// 1.3添加本月所有天数数据
		for (int i = 0; i < calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH); i++) {
			// Going back to the saved day before the check selects cell i+1 when it equals that
			// day. The calendar is then moved to day i+1 to get this cell's date.
			calendar.set(GregorianCalendar.DAY_OF_MONTH, selectDay);
			DayContent dayContents = new DayContent();
			// 设置选中状态
			if (calendar.get(GregorianCalendar.DAY_OF_MONTH) == i + 1) {
				dayContents.setSelected(true);
			}
			// 设置月历日
			dayContents.setDay(i + 1);

			// 设置是否为今日
			calendar.set(GregorianCalendar.DAY_OF_MONTH, i + 1);
			Date date = calendar.getTime();
			// Today is found by comparing the formatted strings of the cell date and the current
			// time.
			if (DateUtil.formatDate(date).equals(DateUtil.formatDate(new Date()))) {

				dayContents.setCurrentDay(true);
			}

            User user = AppContext.getDbUser();
			// Period and ovulation marks are set only once the user has a last menses time.
			if (StringUtil.isNotEmpty(user.getLastmensestime())){
                //设置月经和排卵期背景
                setPeriodInfo(dbHelper ,user , dayContents , DateUtil.formatDate(date));
            }
			data.add(dayContents);
		}

		// 1.4重置选中日
		calendar.set(GregorianCalendar.DAY_OF_MONTH, selectDay);

		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置月经期 排卵期 数据
	 *
	 * */
    private void setPeriodInfo(DBHelper dbHelper , User user , DayContent dayContents , String date){

        String mensesStartDate=null;
        String mensesEndDate = null;
        String ovulationStartDate = null;
        String ovulationEndDate = null;
        String ovulationDay = null;

        // A record with deletestate 0 whose recordtime falls on this date marks the cell.
        IntercourseRecord intercourseRecord = dbHelper.query("intercourse_record",IntercourseRecord.class, "date(recordtime)=? and deletestate=?", new String[]{date, "0"});
        if (intercourseRecord!= null){
            dayContents.setInterCourse(true);
        }

        // 直接从表里取值
        PhysicalPeriodRecord myperiod = dbHelper.query("thysical_period_record", PhysicalPeriodRecord.class, "date(yjstarttime)<=?", new String[]{date},"yjstarttime desc");
        if (myperiod != null){

            mensesStartDate = DateUtil.getDateString(myperiod.getYjstarttime());
            mensesEndDate = DateUtil.getDateString(myperiod.getYjendtime());
            ovulationStartDate = DateUtil.getDateString(myperiod.getPlstarttime());
            ovulationEndDate = DateUtil.getDateString(myperiod.getPlendtime());
            ovulationDay = DateUtil.getDateString(myperiod.getOvulatorydate());
            setSpecialDay(dayContents,date,mensesStartDate,mensesEndDate,ovulationStartDate,ovulationEndDate,ovulationDay,false);
        }

        // Predicted marks are added only when ismensesregular is "0" and ispregnancy is not "1".
        // They are based on the next start time of the latest stored period.
        boolean isMensesRegular = "0".equals(user.getIsmensesregular());
        boolean isPregnant = "1".equals(user.getIspregnancy());

        if (isMensesRegular && !isPregnant){
            // 预测值：根据计算的预测值来设置
            myperiod = dbHelper.query("thysical_period_record", PhysicalPeriodRecord.class, null, null, "yjstarttime desc");
            if (myperiod == null){
                return;
            }
            String yjNext = DateUtil.getDateString(myperiod.getYjnexttime());

            if (!StringUtil.isEmpty(yjNext)){
                // 理论经期结束时间是开始时间+4天
                String nextEnd = DateUtil.formatDate(new Date(DateUtil.getLongFromString(yjNext) + 4*OvulationHelper.DAY));
                long nextPl = ovulationHelper.forecastPlDate(yjNext,Integer.parseInt(user.getMinmenseduration()));

                String nextPlStr = DateUtil.formatDate(new Date(nextPl));

                // 排卵期开始时间为排卵日前三天，排卵期结束时间为排卵日后一天
                String nextPlStartStr = DateUtil.formatDate(new Date(nextPl - 3*OvulationHelper.DAY));
                String nextPlEndStr = DateUtil.formatDate(new Date(nextPl + OvulationHelper.DAY));

                // Flags are only ever set to true, so a day can carry both recorded and predicted
                // marks. The predicted flag holds the value from the last call that matched.
                setSpecialDay(dayContents,date,yjNext,nextEnd,nextPlStartStr,nextPlEndStr,nextPlStr,true);
            }
        }
    }

	/**
	 * 设置特殊日期
	 * */
	private void setSpecialDay(DayContent day , String itemDate , String mensesStartDate , String mensesEndDate  , String ovulationStartDate , String ovulationEndDate , String ovulationDay , boolean predicted){
		// Dates are compared as strings, which orders them correctly only when the format sorts
		// like the date, as year-month-day does. Only the first matching branch applies, so menses
		// start, end and inner days win over ovulation marks. Range checks exclude both ends.
		if (itemDate.equals(mensesStartDate)) {
			day.setStartMenses(true);
            day.setPredicted(predicted);
		} else if (itemDate.equals(mensesEndDate)) {
			day.setEndMenses(true);
            day.setPredicted(predicted);
		} else if (itemDate.compareTo(mensesStartDate) > 0 && itemDate.compareTo(mensesEndDate) < 0) {
			day.setMenses(true);
            day.setPredicted(predicted);
		} else if (itemDate.equals(ovulationDay)) {
			day.setPlDay(true);
            day.setPredicted(predicted);
		} else if (itemDate.equals(ovulationStartDate)) {
			day.setStartOvulation(true);
            day.setPredicted(predicted);
		} else if (itemDate.equals(ovulationEndDate)) {
			day.setEndOvulation(true);
            day.setPredicted(predicted);
		} else if (StringUtil.isNotEmpty(ovulationStartDate) && itemDate.compareTo(ovulationStartDate) > 0 && itemDate.compareTo(ovulationEndDate) < 0) {
			day.setPlPeriod(true);
            day.setPredicted(predicted);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Blank leading cells have day 0, so a tap on one is ignored.
		DayContent dayContent = data.get(position);
		int selectDay = dayContent.getDay();
		if (selectDay == 0) {
			return;
		}

		// 点击不为选中日
		int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
		if (day != selectDay) {

			calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
			int weekDay = calendar.get(GregorianCalendar.DAY_OF_WEEK);
			// The old selection's index is the blank count (weekDay - 1) plus day - 1. A month
			// starting on a Tuesday (3) with day 15 selected gives index 16.
			data.get(weekDay-1+day-1).setSelected(false);
			calendar.set(GregorianCalendar.DAY_OF_MONTH, selectDay);
			dayContent.setSelected(true);
			adapter.notifyDataSetChanged();
			onUpdateDate();
		}

	}

	/**
	 * 回调当前日期方法
	 * */
	public void onUpdateDate(){
		if (updateDateListener != null){
			updateDateListener.onUpdateDate(calendar.getTime());
		}
	}

    public void setOnUpdateDateListener(OnUpdateDateListener listener){
        updateDateListener = listener;
    }

	/**
	 * 自动适应高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height of Integer.MAX_VALUE >> 2 lets the grid measure every row, so inside a
		// scrolling parent it takes its full height instead of scrolling on its own.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

    public interface OnUpdateDateListener{
        void onUpdateDate(Date date);
    }
}
