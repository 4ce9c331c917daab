/*
 * Looks up each of nine views by resource id in the view passed as source, casts it to the type of
 * the matching JudgeFontFragment field and stores it there; unbind later clears the same fields.
 * The two methods must list the same fields, or a field would keep its view after the fragment's
 * view is gone.
 */
package com.norrivo.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrivo.R;

public class JudgeFontFragment$$ViewBinder<T extends com.norrivo.app.fragment.JudgeFontFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is absent, and castView
    // throws when the view's type does not match the field. So every id listed here must exist in
    // the inflated layout.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.iv_no, "field 'ivNo'");
    target.ivNo = finder.castView(view, R.id.iv_no, "field 'ivNo'");
    view = finder.findRequiredView(source, R.id.iv_mount, "field 'ivMount'");
    target.ivMount = finder.castView(view, R.id.iv_mount, "field 'ivMount'");
    view = finder.findRequiredView(source, R.id.tv_join, "field 'tvJoin'");
    target.tvJoin = finder.castView(view, R.id.tv_join, "field 'tvJoin'");
    view = finder.findRequiredView(source, R.id.tv_dis, "field 'tvDis'");
    target.tvDis = finder.castView(view, R.id.tv_dis, "field 'tvDis'");
    view = finder.findRequiredView(source, R.id.iv_yes, "field 'ivYes'");
    target.ivYes = finder.castView(view, R.id.iv_yes, "field 'ivYes'");
    view = finder.findRequiredView(source, R.id.ll_dis, "field 'llDis'");
    target.llDis = finder.castView(view, R.id.ll_dis, "field 'llDis'");
    view = finder.findRequiredView(source, R.id.ll_artical_dis, "field 'llArticalDis'");
    target.llArticalDis = finder.castView(view, R.id.ll_artical_dis, "field 'llArticalDis'");
    view = finder.findRequiredView(source, R.id.tv_w_r, "field 'tvWR'");
    target.tvWR = finder.castView(view, R.id.tv_w_r, "field 'tvWR'");
  }

  /**
   * Nulls each field bound above so the fragment holds no view references after ButterKnife.unbind
   * runs in onDestroyView.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.ivNo = null;
    target.ivMount = null;
    target.tvJoin = null;
    target.tvDis = null;
    target.ivYes = null;
    target.llDis = null;
    target.llArticalDis = null;
    target.tvWR = null;
  }
}
