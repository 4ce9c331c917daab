/*
 * Connects JudgeFragment's six bound view fields to views in an inflated layout and later clears
 * them. bind looks up each id in source through the finder and casts the view to the field's type.
 * unbind nulls the same six fields, so the fragment keeps no view references after
 * ButterKnife.unbind runs in onDestroyView.
 */
package com.norrivo.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrivo.R;
import com.norrivo.app.views.ListViewForScrollView;

public class JudgeFragment$$ViewBinder<T extends JudgeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_judge_title, "field 'tvJudgeTitle'");
    target.tvJudgeTitle = finder.castView(view, R.id.tv_judge_title, "field 'tvJudgeTitle'");
    view = finder.findRequiredView(source, R.id.lv_judge, "field 'lvJudge'");
    target.lvJudge = finder.castView(view, R.id.lv_judge, "field 'lvJudge'");
    view = finder.findRequiredView(source, R.id.iv_cl, "field 'ivCl'");
    target.ivCl = finder.castView(view, R.id.iv_cl, "field 'ivCl'");
    view = finder.findRequiredView(source, R.id.rl_correct, "field 'rlCorrect'");
    target.rlCorrect = finder.castView(view, R.id.rl_correct, "field 'rlCorrect'");
    view = finder.findRequiredView(source, R.id.iv_wl, "field 'ivWl'");
    target.ivWl = finder.castView(view, R.id.iv_wl, "field 'ivWl'");
    view = finder.findRequiredView(source, R.id.rl_wrong, "field 'rlWrong'");
    target.rlWrong = finder.castView(view, R.id.rl_wrong, "field 'rlWrong'");
  }

  /**
   * Must clear exactly the fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.tvJudgeTitle = null;
    target.lvJudge = null;
    target.ivCl = null;
    target.rlCorrect = null;
    target.ivWl = null;
    target.rlWrong = null;
  }
}
