/*
 * Binds hormone test records to list rows, showing seven measured values, the record's month and
 * day, and a year label only where the year changes. A row is inflated once and its views are
 * cached in a holder stored as the row's tag. Each later reuse rebinds that holder to a new
 * position. The holder reads records through the base adapter's get and getCount, so it works on
 * whatever list the adapter was built with.
 */
package com.norrivo.widget.adapters.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.db.table.HormoneRecord;
import com.norrivo.utils.DateUtil;
import com.jalbenia.commons.widget.AbstractAdapter;

import java.util.List;

public class DataHormoneAdapter extends AbstractAdapter<HormoneRecord> {

	public DataHormoneAdapter(Context context, List<HormoneRecord> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HormoneHolder holder = null;
		// A recycled row already carries its holder as the tag, so lookups by id happen only when
		// a row is first inflated.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.list_item_hormone, null);
			holder = new HormoneHolder(convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (HormoneHolder) convertView.getTag();
		}
		
		holder.setHolder(position);
		
		return convertView;
	}
	
	private class HormoneHolder{
		TextView fshTv, e2Tv, pTv, lhTv
			, tTv, prlTv, hcgTv, dateTv, yearTv;
		View yearLayout;
		/**
		 * Character cap for a displayed value; longer text is cut, not rounded.
		 */
		private static final int MAX_LENGTH = 6;

		public HormoneHolder(View view) {
			fshTv = (TextView) view.findViewById(R.id.list_hormone_fsh);
			e2Tv = (TextView) view.findViewById(R.id.list_hormone_e2);
			pTv = (TextView) view.findViewById(R.id.list_hormone_p);
			lhTv = (TextView) view.findViewById(R.id.list_hormone_lh);
			tTv = (TextView) view.findViewById(R.id.list_hormone_t);
			prlTv = (TextView) view.findViewById(R.id.list_hormone_prl);
			hcgTv = (TextView) view.findViewById(R.id.list_hormone_hcg);
			dateTv = (TextView) view.findViewById(R.id.list_hormone_date);
			yearTv = (TextView) view.findViewById(R.id.list_hormone_year);
			yearLayout = view.findViewById(R.id.list_hormone_layout);
		}

		public void setHolder(int position) {
			// The record is fetched again on every bind, because the same holder is reused for
			// different positions.
			HormoneRecord record = get(position);
			
			fshTv.setText(getFormatValue(record.getFsh()));
			e2Tv.setText(getFormatValue(record.getE2()));
			pTv.setText(getFormatValue(record.getP()));
			lhTv.setText(getFormatValue(record.getLh()));
			tTv.setText(getFormatValue(record.getT()));
			prlTv.setText(getFormatValue(record.getPrl()));
			hcgTv.setText(getFormatValue(record.getHcg()));
			dateTv.setText(DateUtil.formatDate("MM.dd", DateUtil.parseDate(record.getRecorddate())));
			
			// 年份显示
			if(position == getCount() - 1){
				yearLayout.setVisibility(View.VISIBLE);
				yearTv.setText(record.getRecorddate().substring(0, 4));
			}
			else{
				// The year label shows when this row's year string sorts after the next row's. For
				// example, this 2016-03-01 and next 2015-12-20 give "2016" > "2015", so the label
				// reads 2016. The last row always shows its year. The first four characters of
				// recorddate are taken as the year.
				HormoneRecord nextItem = get(position + 1);
				String thisItemYear = record.getRecorddate().substring(0, 4);
				String nextItemYear = nextItem.getRecorddate().substring(0, 4);
				if(thisItemYear.compareTo(nextItemYear) > 0){
					yearLayout.setVisibility(View.VISIBLE);
					yearTv.setText(thisItemYear);
				}
				else{
					yearLayout.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 获取格式化的值，不显示0值指标
		 * @param value 指标的值
		 * @return
		 */
		private String getFormatValue(float value){
			// Values are cut to six characters, e.g. 12.3456 gives "12.3456", which becomes
			// "12.345"; 3.5 stays "3.5".
			String result = value <= 0 ? "" : Float.toString(value);
			if(result.length() > MAX_LENGTH){
				result = result.substring(0, MAX_LENGTH);
			}
			return result;
		}
	}

}
