/*
 * Binds the fourteen views that the list activity declares with @Bind. The bind method looks up
 * each id in the given source through the ButterKnife finder, casts the view to the field's type
 * and assigns it. The unbind method clears the same fields. ButterKnife.bind(this) in the
 * activity's onCreate runs bind after setContentView, and ButterKnife.unbind(this) in onDestroy
 * runs unbind.
 */
package com.norrivo.bases;

import android.view.View;

import butterknife.ButterKnife;

import com.norrivo.R;

/**
 * The type bound T lets one binder serve BaseHeadListActivity and every subclass, since all of
 * them inherit the same fields.
 */
public class BaseHeadListActivity$$ViewBinder<T extends BaseHeadListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the inflated layout, so every one of these
   * ids must exist in the layout. The quoted field name only serves to label that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar_layout, "field 'titleBarLayout'");
    // Assigns fields directly, so they must not be private; titleBarLayout has package access,
    // which works because this binder is in com.norrivo.bases.
    target.titleBarLayout = finder.castView(view, R.id.title_bar_layout, "field 'titleBarLayout'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
    view = finder.findRequiredView(source, R.id.home, "field 'home'");
    target.home = finder.castView(view, R.id.home, "field 'home'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.menu_text, "field 'menuText'");
    target.menuText = finder.castView(view, R.id.menu_text, "field 'menuText'");
    view = finder.findRequiredView(source, R.id.menu_image, "field 'menuImage'");
    target.menuImage = finder.castView(view, R.id.menu_image, "field 'menuImage'");
    view = finder.findRequiredView(source, R.id.add_face, "field 'addFace'");
    target.addFace = finder.castView(view, R.id.add_face, "field 'addFace'");
    view = finder.findRequiredView(source, R.id.reply_content, "field 'replyContent'");
    target.replyContent = finder.castView(view, R.id.reply_content, "field 'replyContent'");
    view = finder.findRequiredView(source, R.id.reply_send, "field 'replySend'");
    target.replySend = finder.castView(view, R.id.reply_send, "field 'replySend'");
    view = finder.findRequiredView(source, R.id.ll_reply, "field 'llReply'");
    target.llReply = finder.castView(view, R.id.ll_reply, "field 'llReply'");
    view = finder.findRequiredView(source, R.id.ll_face, "field 'llFace'");
    target.llFace = finder.castView(view, R.id.ll_face, "field 'llFace'");
    view = finder.findRequiredView(source, R.id.empty_image, "field 'emptyImage'");
    target.emptyImage = finder.castView(view, R.id.empty_image, "field 'emptyImage'");
  }

  /**
   * Must null exactly the fields set in bind, so that the activity keeps no views after
   * destruction. A field added to bind without a matching line here stays referenced.
   */
  @Override public void unbind(T target) {
    target.titleBarLayout = null;
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
    target.mErrorLayout = null;
    target.home = null;
    target.title = null;
    target.menuText = null;
    target.menuImage = null;
    target.addFace = null;
    target.replyContent = null;
    target.replySend = null;
    target.llReply = null;
    target.llFace = null;
    target.emptyImage = null;
  }
}
