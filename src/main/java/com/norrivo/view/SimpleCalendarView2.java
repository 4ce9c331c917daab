/*
 * Plain month grid whose cells are HashMaps with day, monthState, select and today keys:
 * setCalendar fills them with the last days of the previous month, each day of the displayed month
 * and the first days of the next, so rows start on Sunday and the count is a multiple of seven.
 * MyAdapter shows numbers only for the displayed month and highlights the selected cell. Clicks
 * and roll change the selection or month, rebuild the list and report through
 * OnUpdateDataListener, which gets the month on each roll and the selected date as a yyyy-MM-dd
 * string.
 */
package com.norrivo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCalendarView2 extends GridView implements AdapterView.OnItemClickListener {

    private Context context;
    private MyAdapter adapter;
    private GregorianCalendar calendar;
    /**
     * Same list the adapter reads; monthState is -1 for previous-month cells, 0 for the displayed
     * month and 1 for next-month cells.
     */
    private ArrayList<HashMap<String, Object>> data;
    private OnUpdateDataListener updateDataListener;
    private int maxDay;
    /**
     * Day of month of the selection; clamped to the displayed month's length on each rebuild.
     */
    private int selectedDay;
    private Date orinDate;
    private String nowStr;

    public SimpleCalendarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelector(R.color.transparent);
        this.context = context;
        init();
    }

    private void init() {
        setNumColumns(7);
        setVerticalSpacing(1);
        setHorizontalSpacing(1);
        data = new ArrayList<HashMap<String, Object>>();
        adapter = new MyAdapter(context, data, R.layout.grid_item_calendar, new String[] { "day" }, new int[] { R.id.calendar_item_tv });
        setAdapter(adapter);
        setOnItemClickListener(this);
        orinDate = new Date();
        // Date.getDate gives today's day of month, used as the first selection.
        selectedDay = orinDate.getDate();
        calendar = new GregorianCalendar();
        calendar.setTime(orinDate);
        setCalendar();
    }

    /**
     * Leading cell count is the DAY_OF_WEEK of the previous month's last day (1 Sunday to 7
     * Saturday, none for Saturday), and trailing cells pad to a multiple of seven. Example: a
     * 31-day previous month ending on a Tuesday (3) gives cells 29, 30 and 31.
     */
    private void setCalendar() {
        data.clear();
        int month = calendar.get(Calendar.MONTH);
        // roll does not carry into the year, so January needs the year stepped back by hand, and
        // forward again after the leading pass.
        if(month == 0)
            calendar.roll(Calendar.YEAR, false);
        calendar.roll(Calendar.MONTH, false);
        maxDay = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(Calendar.DATE, maxDay);
        int weedDay = calendar.get(Calendar.DAY_OF_WEEK);
        if(weedDay != 7) {

            for(int i = 0 ; i < weedDay ; i++) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("day", maxDay - (weedDay - i - 1));
                hm.put("monthState", -1);
                hm.put("select", false);
                hm.put("today", false);
                data.add(hm);
            }
        }
        if(month == 0)
            calendar.roll(Calendar.YEAR, true);
        calendar.roll(Calendar.MONTH, true);

        maxDay = calendar.getActualMaximum(Calendar.DATE);
        // Example: a selection of 31 becomes 30 in a 30-day month.
        selectedDay = selectedDay > maxDay ? maxDay : selectedDay;
        for(int i = 0 ; i < maxDay ; i++) {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            if(selectedDay == (i + 1))
                hm.put("select", true);
            else
                hm.put("select", false);
            hm.put("day", i + 1);
            hm.put("monthState", 0);
            int year = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            Date date = DateUtil.parseDate("yyyy-MM-dd", new StringBuilder().append(year).append("-").append(m).append("-").append((i + 1)).toString());
            String str = DateUtil.formatDate("yyyy-MM-dd", date);
            hm.put("today", false);
            if(str.equals(nowStr))
                hm.put("today", true);
            data.add(hm);
        }

        if(data.size() % 7 != 0) {
            int count = 7 - data.size() % 7;
            for(int i = 0 ; i < count ; i++) {
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("day", i + 1);
                hm.put("monthState", 1);
                hm.put("select", false);
                hm.put("today", false);
                data.add(hm);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        HashMap<String, Object> hm = data.get(position);
        // Every row carries monthState and day as Integers set in setCalendar, so these casts
        // unbox them.
        int monthState = (Integer) hm.get("monthState");
        int day = (Integer) hm.get("day");
        // Leading and trailing cells always act, even when their number equals selectedDay;
        // current-month cells act only when the day changes.
        if(monthState != 0 || (monthState == 0 && selectedDay != day)) {
            selectedDay = day;
            if(monthState == -1) {
                // roll rebuilds, clamps selectedDay to the new month and already reports the month
                // and date, so for these cells onGetSelectedDates is called twice.
                roll(false);
            } else if(monthState == 1) {
                roll(true);
            } else {
                for(HashMap<String, Object> params : data) {
                    // HashMap equals compares contents; only the clicked row matches, since
                    // current-month rows differ in day and other rows differ in monthState.
                    if(hm.equals(params)) {
                        params.put("select", true);
                    } else {
                        params.put("select", false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            if(updateDataListener != null) {
                // Uses calendar's year and month, which roll has already moved for out-of-month
                // cells.
                Date date = DateUtil.parseDate("yyyy-M-d", new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-").append((calendar.get(Calendar.MONTH) + 1)).append("-").append(selectedDay).toString());
                updateDataListener.onGetSelectedDates(DateUtil.formatDate("yyyy-MM-dd", date));
            }
        }
    }

    /**
     * Steps one month back or forward, rebuilds, then reports the new year with a 1-based month
     * and the clamped selected date. Example: December forward rolls the year as well, giving
     * January of the next year.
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
        if(updateDataListener != null) {
            updateDataListener.onUpdateMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            Date date = DateUtil.parseDate("yyyy-M-d", new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-").append((calendar.get(Calendar.MONTH) + 1)).append("-").append(selectedDay).toString());
            updateDataListener.onGetSelectedDates(DateUtil.formatDate("yyyy-MM-dd", date));
        }
    }

    public void setOnUpdateDataListener(OnUpdateDataListener listener) {
        updateDataListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height lets the grid measure every row at full height instead of
        // scrolling itself, so it can sit inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Rebuilds the cells from the current month and selection; setCalendar notifies the adapter as
     * well.
     */
    public void notifyAdapter() {
        if(adapter != null) {
            setCalendar();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * SimpleAdapter that binds the day value to the text view, then adjusts text and background
     * per row from the shared data list.
     */
    private class MyAdapter extends SimpleAdapter {

        public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Skipped in the layout editor preview; otherwise out-of-month cells show no number
            // and the selected cell gets the highlight background.
            if(!isInEditMode()) {
                HashMap<String, Object> hm = data.get(position);
                TextView tv = (TextView) view.findViewById(R.id.calendar_item_tv);
                int monthState = (Integer) hm.get("monthState");
                if(monthState != 0)
                    tv.setText("");
                else
                    tv.setText(new StringBuilder().append(hm.get("day")));
                if((Boolean) hm.get("select"))
                    tv.setBackgroundResource(R.drawable.calendar_today_bmp);
                else
                    tv.setBackgroundResource(R.color.transparent);
            }
            return view;
        }
    }

    /**
     * onUpdateMonth gets the year and a 1-based month after each roll; onGetSelectedDates gets the
     * selection as a yyyy-MM-dd string.
     */
    public interface OnUpdateDataListener {

        public void onUpdateMonth(int year, int month);

        public void onGetSelectedDates(String date);
    }
}
