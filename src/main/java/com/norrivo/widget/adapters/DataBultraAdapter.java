/*
 * Binds BUltraRecord entries to rows, each with two header variants: one for a record dated today
 * and one for other days. setHolder compares the record date with today's date as formatted by
 * DateUtil.formatDate and shows the matching header with a Chinese-formatted date. It then toggles
 * the ovulation and LUFS markers and sets the intima and ovary texts. Rows are reused through the
 * holder kept in the view tag.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.db.table.BUltraRecord;
import com.norrivo.utils.DateUtil;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.Date;
import java.util.List;

public class DataBultraAdapter extends AbstractAdapter<BUltraRecord> {

	public DataBultraAdapter(Context context, List<BUltraRecord> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BultraHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_bultra, null);
			holder = new BultraHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BultraHolder) convertView.getTag();
		}
		holder.setHolder(get(position));
		return convertView;
	}

	class BultraHolder extends AbstractHolder {

		View todayView;
		View otherDayView;

		TextView date;
		TextView dateToday;
		TextView leftOvary;
		TextView rightOvary;
		TextView intima;

		TextView ovaluted;
		TextView lufs;

		public BultraHolder(View view) {
			super(view);
			todayView = view.findViewById(R.id.bultra_today);
			otherDayView = view.findViewById(R.id.bultra_not_today);

			date = (TextView) view.findViewById(R.id.bultra_time);
			dateToday = (TextView) view.findViewById(R.id.bultra_today_time);
			leftOvary = (TextView) view.findViewById(R.id.bultra_left_ovary);
			rightOvary = (TextView) view.findViewById(R.id.bultra_right_ovary);
			intima = (TextView) view.findViewById(R.id.bultra_intima);

			ovaluted = (TextView) view.findViewById(R.id.bultra_ovaluted);
			lufs = (TextView) view.findViewById(R.id.bultra_lufs);
		}

		public void setHolder(BUltraRecord record) {
			// The dates are compared as strings, so getRecorddate must use the same format that
			// DateUtil.formatDate produces.
			boolean isToday = DateUtil.formatDate(new Date()).equals(record.getRecorddate()) ? true : false;
			otherDayView.setVisibility(isToday ? View.GONE : View.VISIBLE);
			todayView.setVisibility(isToday ? View.VISIBLE : View.GONE);

			if (isToday) {
				dateToday.setText(DateUtil.formatChineseDate(new Date()));
			} else {
				// The stored date string is parsed into a Date only so it can be reformatted for
				// display.
				date.setText(DateUtil.formatChineseDate(DateUtil.parseDate(record.getRecorddate())));
			}

			// Only a value of exactly 1 shows the marker. INVISIBLE rather than GONE keeps the
			// marker's space, so the row layout does not shift.
			if (record.getHasovulate() == 1) {
				ovaluted.setVisibility(View.VISIBLE);
			} else {
				ovaluted.setVisibility(View.INVISIBLE);
			}
			if (record.getLufs() == 1) {
				lufs.setVisibility(View.VISIBLE);
			} else {
				lufs.setVisibility(View.INVISIBLE);
			}

			// The intima text is set on every bind, so each record overwrites the previous one.
			intima.setText(record.getIntima());

			String leftOvaryString = record.getLeftovary();
			// Empty values clear the text, so a recycled row doesn't keep an earlier record's
			// value.
			if (StringUtil.isNotEmpty(leftOvaryString)) {
				// Several comma-separated values are shortened to the first one plus an ellipsis;
				// for example, "12,15" shows "12...". A single value, such as "12" or "12,", shows
				// as "12".
				String[] array = leftOvaryString.split(",");
				if (array.length > 1) {
					leftOvary.setText(array[0] + "...");
				} else {
					leftOvary.setText(array[0]);
				}
			} else {
				leftOvary.setText("");
			}

			// The right ovary uses the same shortening as the left ovary.
			String rightOvaryString = record.getRightovary();
			if (StringUtil.isNotEmpty(rightOvaryString)) {
				String[] array = rightOvaryString.split(",");
				if (array.length > 1) {
					rightOvary.setText(array[0] + "...");
				} else {
					rightOvary.setText(array[0]);
				}
			} else {
				rightOvary.setText("");
			}
		}
	}

}
