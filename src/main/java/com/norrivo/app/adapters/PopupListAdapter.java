/*
 * Renders the rows of a popup menu list. The entry whose text equals 取消 goes into a separate
 * cancel view, and every other string goes into the normal item view.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrivo.R;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class PopupListAdapter extends CommonAdapter<String> {
	public PopupListAdapter(Context context, List<String> data, int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void setDetailView(ViewHolder holder, String s, int position) {

		TextView tvItem = holder.getView(R.id.item);
		TextView tvCancel = holder.getView(R.id.item_cancel);
		// Both views are set on each bind, so exactly one is visible per row; s must not be null.
		if (s.equals("取消")) {
			tvCancel.setVisibility(View.VISIBLE);
			tvItem.setVisibility(View.GONE);
			tvCancel.setText(s);
		} else {
			tvItem.setVisibility(View.VISIBLE);
			tvCancel.setVisibility(View.GONE);
			tvItem.setText(s);
		}



	}
}
