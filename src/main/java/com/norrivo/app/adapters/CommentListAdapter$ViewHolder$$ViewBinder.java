/*
 * Fills the seven annotated view fields of CommentListAdapter.ViewHolder from an inflated row, and
 * clears them again in unbind. ButterKnife.bind in the ViewHolder constructor reaches bind through
 * this class, with the Finder doing each lookup in the source view.
 */
package com.norrivo.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrivo.R;

public class CommentListAdapter$ViewHolder$$ViewBinder<T extends CommentListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView throws if the layout lacks the id; the quoted string names the field in
		// that error.
		view = finder.findRequiredView(source, R.id.iv_head, "field 'ivHead'");
		target.ivHead = finder.castView(view, R.id.iv_head, "field 'ivHead'");
		view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
		target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
		view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
		target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
		view = finder.findRequiredView(source, R.id.tv_comment, "field 'tvComment'");
		target.tvComment = finder.castView(view, R.id.tv_comment, "field 'tvComment'");
		view = finder.findRequiredView(source, R.id.iv_zan, "field 'ivZan'");
		target.ivZan = finder.castView(view, R.id.iv_zan, "field 'ivZan'");
		view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
		target.tvNum = finder.castView(view, R.id.tv_num, "field 'tvNum'");
		view = finder.findRequiredView(source, R.id.ll_zan, "field 'llZan'");
		target.llZan = finder.castView(view, R.id.ll_zan, "field 'llZan'");
	}

	@Override public void unbind(T target) {
		// Setting every field to null drops the holder's references to the row views.
		target.ivHead = null;
		target.tvName = null;
		target.tvTime = null;
		target.tvComment = null;
		target.ivZan = null;
		target.tvNum = null;
		target.llZan = null;
	}
}
