/*
 * Connects the ArticalListAdapter.ViewHolder fields to the views of a list row. ButterKnife.bind
 * in that holder's constructor finds this binder by its class name and calls bind on it.
 */
package com.norrivo.app.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrivo.R;

public class ArticalListAdapter$ViewHolder$$ViewBinder<T extends ArticalListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the row lacks the id, using the quoted text to name the field;
    // castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_see, "field 'tvSee'");
    target.tvSee = finder.castView(view, R.id.tv_see, "field 'tvSee'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.rl_artical, "field 'rlArtical'");
    target.rlArtical = finder.castView(view, R.id.rl_artical, "field 'rlArtical'");
    view = finder.findRequiredView(source, R.id.btn_artical, "field 'btnArtical'");
    target.btnArtical = finder.castView(view, R.id.btn_artical, "field 'btnArtical'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the holder's references to the row's views.
    target.tvTitle = null;
    target.tvSee = null;
    target.tvTime = null;
    target.rlArtical = null;
    target.btnArtical = null;
  }
}
