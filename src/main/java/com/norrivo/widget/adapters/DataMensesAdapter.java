/*
 * Binds PhysicalPeriodRecord entries to rows showing a start date, a duration and a cycle length.
 * Each number is shown only once its end date has been reached. setHolder checks this by comparing
 * today's formatted date with the end date as strings, and otherwise sets the text to empty. Every
 * branch sets its text, so a reused row never keeps an earlier record's numbers.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.utils.DateUtil;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.Date;
import java.util.List;

public class DataMensesAdapter extends AbstractAdapter<PhysicalPeriodRecord> {

	public DataMensesAdapter(Context context, List<PhysicalPeriodRecord> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataMensesHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_menses, null);
			holder = new DataMensesHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DataMensesHolder) convertView.getTag();
		}
		holder.setHolder(get(position));
		return convertView;
	}

	class DataMensesHolder extends AbstractHolder {

		TextView startTime;
		TextView mensesDays;
		TextView peroid;

		public DataMensesHolder(View view) {
			super(view);
			startTime = (TextView) view.findViewById(R.id.menses_start_time);
			mensesDays = (TextView) view.findViewById(R.id.menses_days);
			peroid = (TextView) view.findViewById(R.id.menses_period);
		}

		@Override
		public void setHolder(PhysicalPeriodRecord t) {
			startTime.setText(DateUtil.getDateString(t.getYjstarttime()));
			String nowTime = DateUtil.formatDate(new Date());
			// A string comparison matches date order only if DateUtil's date strings are
			// fixed-width and start with the year. A result of zero or more means the end date is
			// today or earlier.
			if (nowTime.compareTo(DateUtil.getDateString(t.getLpstarttime())) >= 0) {
				// The day count comes from DateUtil.compare on the end and start times; that
				// method decides the sign and whether the count is inclusive.
				int continueDays = DateUtil.compare(t.getLpstarttime(), t.getYjstarttime());
				mensesDays.setText("" + continueDays);
			} else {
				mensesDays.setText("");
			}

			// A null or empty next-cycle time stops the check before getDateString is called and
			// leaves the cycle length blank.
			if (StringUtil.isNotEmpty(t.getYjnexttime()) && nowTime.compareTo(DateUtil.getDateString(t.getYjnexttime())) >= 0) {
				int periodDays = DateUtil.compare(t.getYjnexttime(), t.getYjstarttime());
				peroid.setText("" + periodDays);
			} else {
				peroid.setText("");
			}
		}
	}
}
