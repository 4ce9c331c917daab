/*
 * A seven-column month grid built from maps with the keys day, monthState (-1 for the previous
 * month, 0 for this month, 1 for the next), select and today. An inner SimpleAdapter renders the
 * maps, hiding filler days and drawing a background on the selected cell. The grid opens on the
 * current month with today selected. Tapping a filler cell rolls the month back or forward, and
 * tapping another day of this month moves the selection. A listener receives month changes and the
 * selected date as a formatted string.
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCalendarView extends GridView implements AdapterView.OnItemClickListener {
	private ArrayList<HashMap<String, Object>> data;
	private MyAdapter adapter;
	private GregorianCalendar calendar;
	private Context context;

	private int maxDay;
	/**
	 * Day of month to select. It is kept across month changes and clamped to the length of each
	 * month.
	 */
	private int selectedDay;

	private OnUpdateDataListener updateDataListener;
	private Date orinDate;

	public SimpleCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelector(R.color.transparent);
		this.context = context;
		init();
	}

	private void init() {
		this.setNumColumns(7);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);

		data = new ArrayList<HashMap<String, Object>>();
		adapter = new MyAdapter(context, data, R.layout.grid_item_calendar, new String[] { "day" }, new int[] { R.id.calendar_item_tv });
		setAdapter(adapter);
		setOnItemClickListener(this);

		orinDate = new Date();
		selectedDay = orinDate.getDate();

		calendar = new GregorianCalendar();
		calendar.setTime(orinDate);

		setCalendar();
	}

	private void setCalendar() {
		data.clear();
		// Steps back to the previous month to build leading filler cells from its last days, then
		// steps forward again.
		calendar.add(GregorianCalendar.MONTH, -1);

		maxDay = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

		calendar.set(GregorianCalendar.DAY_OF_MONTH, maxDay);
		int weedDay = calendar.get(GregorianCalendar.DAY_OF_WEEK);
		// The previous month's last DAY_OF_WEEK gives how many of its days fill the first row. A
		// 30-day month ending on a Tuesday (3) adds 28, 29 and 30. One ending on a Saturday (7)
		// adds none, because this month starts a new row.
		if (weedDay != 7) {

			for (int i = 0; i < weedDay; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("day", maxDay - (weedDay - i - 1));
				map.put("monthState", -1);
				map.put("select", false);
				map.put("today", false);
				data.add(map);
			}
		}

		calendar.add(GregorianCalendar.MONTH, 1);

		// 获取该月最大值
		maxDay = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

		// 选中日不超过该月最大天数
		selectedDay = selectedDay > maxDay ? maxDay : selectedDay;

		for (int i = 0; i < maxDay; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (selectedDay == i + 1) {
				map.put("select", true);
			} else {
				map.put("select", false);
			}
			map.put("day", i + 1);
			map.put("monthState", 0);
			map.put("today", false);
			data.add(map);
		}

		// Trailing filler cells, numbered from 1, pad the last row to seven: 33 cells get 2 more.
		if (data.size() % 7 != 0) {
			int len = 7 - data.size() % 7;
			for (int i = 0; i < len; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("day", i + 1);
				map.put("monthState", 1);
				map.put("select", false);
				map.put("today", false);
				data.add(map);
			}
		}

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		HashMap<String, Object> map = data.get(position);

		int monthState = (Integer) map.get("monthState");
		int day = (Integer) map.get("day");

		// Tapping the already selected day of this month does nothing. A filler tap goes ahead
		// even if its day number matches.
		if (!(monthState == 0 && selectedDay == day)) {
			// A filler day becomes the selected day of the month it belongs to after rolling, so
			// tapping the previous month's 30 selects the 30th there.
			this.selectedDay = day;
			// 改变显示
			if (monthState == -1) {
				roll(false);
			} else if (monthState == 1) {
				roll(true);
			} else {

				for (HashMap<String, Object> _map : data) {
					// Maps are compared by content, and no two cells of this month share a day, so
					// only the tapped cell matches.
					if (map.equals(_map)) {
						_map.put("select", true);
					} else {
						_map.put("select", false);
					}
				}

				adapter.notifyDataSetChanged();
			}

			if (updateDataListener != null) {
				calendar.set(GregorianCalendar.DAY_OF_MONTH, selectedDay);
				updateDataListener.onGetSelectedDates(DateUtil.formatDate(calendar.getTime()));
			}
		}
	}

	/**
	 * Moves the shown month by one (true forward, false back) and rebuilds the grid. It then
	 * reports the new year, the 1-based month and the selected date.
	 */
	public void roll(boolean roll) {
		calendar.add(GregorianCalendar.MONTH, roll ? 1 : -1);
		setCalendar();

		if (updateDataListener != null) {

			updateDataListener.onUpdateMonth(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1);
			// setCalendar has already clamped selectedDay, so it fits the new month.
			calendar.set(GregorianCalendar.DAY_OF_MONTH, selectedDay);
			updateDataListener.onGetSelectedDates(DateUtil.formatDate(calendar.getTime()));
		}
	}

	private class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = super.getView(position, convertView, parent);
			if (!isInEditMode()) {
				// 设置日
				HashMap<String, Object> map = data.get(position);
				TextView tv = (TextView) v.findViewById(R.id.calendar_item_tv);
                int monthState = (Integer) map.get("monthState");
				// Filler cells keep their slot but show no number.
				if (monthState != 0){
					tv.setText("");
				}else
					tv.setText("" + (int) map.get("day"));

				// 设置选择背景
				if ((boolean) map.get("select")) {
					tv.setBackgroundResource(R.drawable.calendar_today_bmp);
				} else {
					tv.setBackgroundResource(R.color.transparent);
				}

			}

			return v;
		}

	}

	public void setOnUpdateDataListener(OnUpdateDataListener dataListener) {
		this.updateDataListener = dataListener;

	}

	public interface OnUpdateDataListener {
		public void onUpdateMonth(int year, int month);

		public void onGetSelectedDates(String date);

	}

	/**
	 * 自动适应高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
