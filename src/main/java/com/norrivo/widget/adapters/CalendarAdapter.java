/*
 * Feeds a grid of calendar days from a list of DayContent, one cell per entry. getView reuses
 * recycled cells through the CalendarHolder stored in each view's tag, then restyles every cell
 * from scratch. The text color follows monthState, and the background is taken from the first
 * matching day flag, in its predicted variant where needed. The marker icon appears only for
 * intercourse days, and a selected day's background overrides all the others. The current day
 * shows "today" text instead of its number.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.net.entity.DayContent;

import java.util.ArrayList;

public class CalendarAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the grid reflects changes to it once notifyDataSetChanged is called.
	 */
	private ArrayList<DayContent> list;
	private Context context;

	public CalendarAdapter(Context ctx, ArrayList<DayContent> list) {
		this.list = list;
		context = ctx;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayContent content = list.get(position);
		CalendarHolder holder = null;

		// Views are looked up only on a fresh inflate; recycled cells get them from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_item_calendar,
					null);

			TextView tV = (TextView) convertView
					.findViewById(R.id.calendar_item_tv);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.calendar_item_intercourse_iv);
			holder = new CalendarHolder(tV, imageView);
			convertView.setTag(holder);
		} else {
			holder = (CalendarHolder) convertView.getTag();
		}

		TextView tV = holder.getTextView();
		// Any non-zero month state gets the divider color, and zero gets the normal text color.
		if (content.getMonthState() != 0) {
			tV.setTextColor(context.getResources().getColor(R.color.md_list_divider));
		} else {
			tV.setTextColor(context.getResources().getColor(R.color.text_color));
		}
		// Reset to white first, because a recycled cell still carries its last background; a day
		// with no flag stays white.
		tV.setBackgroundResource(R.color.white);
		boolean isPredicted = content.isPredicted();
// isPredicted是预测得来的日期
		if (content.isMenses()) {
			tV.setBackgroundResource(isPredicted ? R.drawable.calendar_menses_mid_predicted
					: R.drawable.calendar_menses_mid);
		} else if (content.isPlPeriod()) {
			tV.setBackgroundResource(isPredicted ? R.drawable.calendar_ovulation_mid_predicted
					: R.drawable.calendar_ovulation_mid);
			
		}else if(content.isPlDay()){
			tV.setBackgroundResource(isPredicted ? R.drawable.calendar_ovulation_day_predicted_bmp : R.drawable.calendar_ovulation_day_bmp); 
		}
		else if (content.isStartOvulation()) {
			tV.setBackgroundResource(isPredicted ? R.drawable.calendar_ovulation_start_predicted
					: R.drawable.calendar_ovulation_start);
		} else if (content.isEndOvulation()) {
			tV.setBackgroundResource(isPredicted ? R.drawable.calendar_ovulation_end_predicted
					: R.drawable.calendar_ovulation_end);
		} else if (content.isStartMenses()) {
			tV.setBackgroundResource(isPredicted ? R.drawable.calendar_menses_start_predicted
					: R.drawable.calendar_menses_start);
		} else if (content.isEndMenses()) {
			tV.setBackgroundResource(isPredicted ? R.drawable.calendar_menses_end_predicted
					: R.drawable.calendar_menses_end);
		}

		// Set both ways, because a recycled cell may still show the icon from another day.
		if (content.isInterCourse()) {
			holder.getImageView().setVisibility(View.VISIBLE);
		} else {
			holder.getImageView().setVisibility(View.GONE);
		}
		if (content.isSelected()) {
			// Runs after the flag chain, so selection replaces any period or ovulation background.
			tV.setBackgroundResource(R.drawable.calendar_today_bmp);
		}
		// 当前日期
		if (content.isCurrentDay()) {
			tV.setText(R.string.calendar_today);
		} else {
			tV.setText(content.getDay()+"");
		}

		return convertView;
	}

	/**
	 * Keeps the two views found once per inflated cell, so reuse skips findViewById.
	 */
	class CalendarHolder {
		private TextView textView;
		private ImageView imageView;

		public CalendarHolder(TextView textView, ImageView imageView) {
			super();
			this.textView = textView;
			this.imageView = imageView;
		}

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
	}

}
