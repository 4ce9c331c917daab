/*
 * ButterKnife binder for VoteFontFragment that looks up six views by id and assigns them to its
 * annotated fields, then clears those fields again on unbind.
 */
package com.norrivo.app.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.norrivo.R;

public class VoteFontFragment$$ViewBinder<T extends com.norrivo.app.fragment.VoteFontFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_artical_dis, "field 'llArticalDis'");
    target.llArticalDis = finder.castView(view, R.id.ll_artical_dis, "field 'llArticalDis'");
    view = finder.findRequiredView(source, R.id.tv_dis, "field 'tvDis'");
    target.tvDis = finder.castView(view, R.id.tv_dis, "field 'tvDis'");
    view = finder.findRequiredView(source, R.id.ll_dis, "field 'llDis'");
    target.llDis = finder.castView(view, R.id.ll_dis, "field 'llDis'");
    view = finder.findRequiredView(source, R.id.tv_vote_title, "field 'tvVoteTitle'");
    target.tvVoteTitle = finder.castView(view, R.id.tv_vote_title, "field 'tvVoteTitle'");
    view = finder.findRequiredView(source, R.id.lv_vote, "field 'lvVote'");
    target.lvVote = finder.castView(view, R.id.lv_vote, "field 'lvVote'");
    view = finder.findRequiredView(source, R.id.tv_join, "field 'tvJoin'");
    target.tvJoin = finder.castView(view, R.id.tv_join, "field 'tvJoin'");
  }

  @Override
  public void unbind(T target) {
    target.llArticalDis = null;
    target.tvDis = null;
    target.llDis = null;
    target.tvVoteTitle = null;
    target.lvVote = null;
    target.tvJoin = null;
  }
}
