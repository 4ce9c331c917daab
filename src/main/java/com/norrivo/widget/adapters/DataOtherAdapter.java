/*
 * Binds LifeRecord entries to two-text rows: a date and a content line. In diary mode the content
 * is the record's own text. Otherwise the record's value is a comma-separated list of 1-based
 * indexes into the states array passed to the constructor, and each index is replaced by its
 * label.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.db.table.LifeRecord;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.List;

public class DataOtherAdapter extends AbstractAdapter<LifeRecord> {

	boolean isDiary;
	String[] states;

	/**
	 * 0.用于记事的数据传送到这里
	 * 
	 * 1.用于其它显示的数据传送到这
	 */
	public DataOtherAdapter(Context context, List<LifeRecord> list, boolean isDiary, String[] states) {
		super(context, list);
		this.isDiary = isDiary;
		this.states = states;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataOtherHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_data_other, null);
			holder = new DataOtherHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DataOtherHolder) convertView.getTag();
		}
		holder.setHolder(get(position));
		return convertView;
	}

	class DataOtherHolder extends AbstractHolder {

		TextView time;
		TextView content;

		public DataOtherHolder(View view) {
			super(view);
			time = (TextView) view.findViewById(R.id.data_other_tv_1);
			content = (TextView) view.findViewById(R.id.data_other_tv_2);
		}

		@Override
		public void setHolder(LifeRecord t) {
			time.setText(t.getDate());
			if (isDiary) {
				content.setText(t.getRecordcontent());
			} else {
				// The content is cleared first, so a reused row shows nothing when the value is
				// empty or no index matches.
				content.setText("");
				String value = t.getValue();
				if (StringUtil.isNotEmpty(value)) {
					String[] array = value.split(",");
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < array.length; i++) {
						// Each entry is converted from 1-based to 0-based. For example, value
						// "1,3" with states {A,B,C} gives "A,C". Out-of-range entries are skipped,
						// and a non-numeric entry throws NumberFormatException.
						int location = Integer.parseInt(array[i]) - 1;
						if (location > -1 && location < states.length) {
							builder.append(states[location]).append(",");
						}
					}
					// The trailing comma is removed; if nothing matched, the content stays empty.
					if (builder.length() > 0) {
						content.setText(builder.deleteCharAt(builder.length() - 1).toString());
					}
				}
			}

		}
	}
}
