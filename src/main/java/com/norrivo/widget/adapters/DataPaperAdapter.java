/*
 * Binds TestPaperRecord entries to rows grouped by day, with a date header only on the first row
 * of each day. recordPosition maps each record date to the index where that date first appears in
 * the list; it runs in the constructor and again after addAll. getView passes the row's position
 * to the holder before binding, so setHolder can tell whether the row starts its day. Header rows
 * use either a today variant or an other-day variant. Every row also shows a time, a quantified
 * value, a photo and a result icon.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.AppContext;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.TestPaperUtil;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPaperAdapter extends AbstractAdapter<TestPaperRecord> {

	DBHelper dbHelper = AppContext.getDbHelper();
	/**
	 * Keys are record date strings and values are list indexes. Existing entries are never
	 * replaced or removed, so the indexes stay correct only while earlier items keep their
	 * positions.
	 */
	Map<String, Integer> firstRecordPositionOfDay = new HashMap<String, Integer>();

	public DataPaperAdapter(Context context, List<TestPaperRecord> list) {
		super(context, list);
		recordPosition(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataPaperHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_paper, null);
			holder = new DataPaperHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DataPaperHolder) convertView.getTag();
		}
		// The position must be set before setHolder, because the header check reads it.
		holder.setPosition(position);
		holder.setHolder(get(position));
		return convertView;
	}

	@Override
	public void addAll(List<TestPaperRecord> list) {
		super.addAll(list);
		// The whole list is rescanned. Dates already in the map keep their first index, and new
		// dates get the index of their first appearance; for example, dates [D1,D1,D2] map D1 to 0
		// and D2 to 2.
		recordPosition(getList());
	}

	private void recordPosition(List<TestPaperRecord> list) {
		for (int i = 0; i < list.size(); i++) {
			if (firstRecordPositionOfDay.get(list.get(i).getRecorddate()) == null) {
				firstRecordPositionOfDay.put(list.get(i).getRecorddate(), i);
			}
		}
	}

	class DataPaperHolder extends AbstractHolder {

		View todayView;
		View otherDayView;

		TextView date;
		TextView dateToday;

		TextView time;
		TextView value;
		ImageView image;
		ImageView result;
		View divider;

		int position;

		public DataPaperHolder(View view) {
			super(view);
			date = (TextView) view.findViewById(R.id.paper_date);
			dateToday = (TextView) view.findViewById(R.id.paper_today_date);
			todayView = view.findViewById(R.id.paper_today);
			otherDayView = view.findViewById(R.id.paper_not_today);
			divider = view.findViewById(R.id.paper_divider);

			time = (TextView) view.findViewById(R.id.paper_time);
			value = (TextView) view.findViewById(R.id.paper_value);
			image = (ImageView) view.findViewById(R.id.paper_image);
			result = (ImageView) view.findViewById(R.id.paper_result);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void setHolder(TestPaperRecord t) {
			// Only the row at its date's first recorded index gets a header. For example, with D1
			// mapped to 0, row 0 shows the header and row 1 does not.
			if (firstRecordPositionOfDay.get(t.getRecorddate()) == position) {
				boolean isToday = DateUtil.formatDate(new Date()).equals(t.getRecorddate()) ? true : false;
				otherDayView.setVisibility(isToday ? View.GONE : View.VISIBLE);
				todayView.setVisibility(isToday ? View.VISIBLE : View.GONE);
				// The divider is shown only together with the other-day header.
				divider.setVisibility(isToday ? View.GONE : View.VISIBLE);

				if (isToday) {
					dateToday.setText(DateUtil.formatChineseDate(new Date()));
				} else {
					date.setText(DateUtil.formatChineseDate(DateUtil.parseDate(t.getRecorddate())));
				}
			} else {
				otherDayView.setVisibility(View.GONE);
				// Rows without a header hide the today header with INVISIBLE, which keeps its
				// space, while the other-day header and the divider collapse.
				todayView.setVisibility(View.INVISIBLE);
				divider.setVisibility(View.GONE);
			}

			time.setText(t.getRecordtime().substring(0, 5));
			int quantifyValue = t.getRecordvaluetwo();
			if (quantifyValue > -1) {
				value.setText(TestPaperUtil.getQuantifyValue(quantifyValue));
				value.setVisibility(View.VISIBLE);
			} else {
				value.setVisibility(View.GONE);
			}
			String imagePath = t.getPhoto();
			if (StringUtil.isNotEmpty(imagePath)) {
				image.setImageDrawable(Drawable.createFromPath(imagePath));
			} else {
				// With no photo, a placeholder drawable replaces any image left over from a reused
				// row.
				image.setImageResource(R.drawable.test_paper_noimage);
			}
			String qualitative = t.getRecordvalue();
			if (StringUtil.isNotEmpty(qualitative)) {
				int res = TestPaperUtil.getTestPaperDrawable(qualitative);
				if (res > 0) {
					result.setVisibility(View.VISIBLE);
					result.setImageResource(res);
				}
			} else {
				result.setVisibility(View.GONE);
			}
		}
	}
}
