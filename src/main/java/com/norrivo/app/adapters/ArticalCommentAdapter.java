/*
 * Binds CommonList comment items to a row layout through CommonAdapter. setDetailView looks up the
 * row's avatar, name, time, comment text, like icon, like count and like container and stores them
 * in fields, which each call overwrites with the views of the row being bound.
 */
package com.norrivo.app.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.entity.CommonList;
import com.garvinia.utils.CommonAdapter;
import com.garvinia.utils.ViewHolder;

import java.util.List;

public class ArticalCommentAdapter extends CommonAdapter<CommonList> {
	ImageView ivHead;
	TextView tvName, tvTime, tvComment, tvNum;
	ImageView ivZan;
	LinearLayout llZan;

	public ArticalCommentAdapter(Context context, List<CommonList> data,
			int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void setDetailView(ViewHolder holder, CommonList c, int position) {
		ivHead = (ImageView) holder.getView(R.id.iv_head);
		tvName = (TextView) holder.getView(R.id.tv_name);
		tvTime = (TextView) holder.getView(R.id.tv_time);
		tvComment = (TextView) holder.getView(R.id.tv_comment);
		ivZan = (ImageView) holder.getView(R.id.iv_zan);
		tvNum = (TextView) holder.getView(R.id.tv_num);
		llZan = (LinearLayout) holder.getView(R.id.ll_zan);
	}
}
