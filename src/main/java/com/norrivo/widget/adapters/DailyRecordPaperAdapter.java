/*
 * Binds TestPaperRecord entries to rows showing a time, an optional quantified value, the photo or
 * a no-image notice, and a result icon. getView reuses rows through the holder kept in the view
 * tag. setHolder sets each view's visibility on every call, so a reused row does not show another
 * record's state. Value labels and result drawables come from TestPaperUtil.
 */
package com.norrivo.widget.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.utils.TestPaperUtil;
import com.jalbenia.commons.util.StringUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.List;

public class DailyRecordPaperAdapter extends AbstractAdapter<TestPaperRecord> {

	public DailyRecordPaperAdapter(Context context, List<TestPaperRecord> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DailyRecordPaperHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_daily_record_paper, null);
			holder = new DailyRecordPaperHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DailyRecordPaperHolder) convertView.getTag();
		}
		holder.setHolder(get(position));
		return convertView;
	}

	class DailyRecordPaperHolder extends AbstractHolder {
		TextView time;
		TextView value;
		TextView noimage;
		ImageView image;
		ImageView result;

		public DailyRecordPaperHolder(View view) {
			super(view);
			time = (TextView) view.findViewById(R.id.daily_record_paper_time);
			value = (TextView) view.findViewById(R.id.daily_record_paper_value);
			noimage = (TextView) view.findViewById(R.id.daily_record_paper_no_image);
			image = (ImageView) view.findViewById(R.id.daily_record_paper_image);
			result = (ImageView) view.findViewById(R.id.daily_record_paper_result);
		}

		@Override
		public void setHolder(TestPaperRecord t) {
			// Only the first five characters of the record time are shown; for example, "08:30:15"
			// becomes "08:30". The time must be non-null and at least five characters long.
			time.setText(t.getRecordtime().substring(0, 5));
			int quantifyValue = t.getRecordvaluetwo();
			// A negative value hides the label. Zero and above are mapped by TestPaperUtil and
			// inserted into the format string's placeholder.
			if (quantifyValue > -1) {
				value.setText(String.format(context.getString(R.string.daily_record_test_paper_valuetwo), TestPaperUtil.getQuantifyValue(quantifyValue)));
				value.setVisibility(View.VISIBLE);
			} else {
				value.setVisibility(View.GONE);
			}
			String imagePath = t.getPhoto();
			if (StringUtil.isNotEmpty(imagePath)) {
				image.setVisibility(View.VISIBLE);
				// The photo is decoded from its file path on every bind. If the file cannot be
				// opened, createFromPath returns null and the view stays visible but empty.
				image.setImageDrawable(Drawable.createFromPath(imagePath));
				noimage.setVisibility(View.GONE);
			} else {
				image.setVisibility(View.GONE);
				noimage.setVisibility(View.VISIBLE);
			}
			String qualitative = t.getRecordvalue();
			if (StringUtil.isNotEmpty(qualitative)) {
				int res = TestPaperUtil.getTestPaperDrawable(qualitative);
				// A non-positive drawable id hides result.
				if (res > 0) {
					result.setVisibility(View.VISIBLE);
					result.setImageResource(res);
				} else {
					result.setVisibility(View.GONE);
				}
			} else {
				result.setVisibility(View.GONE);
			}
		}
	}
}
