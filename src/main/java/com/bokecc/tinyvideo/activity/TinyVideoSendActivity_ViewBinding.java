/*
 * Looks up the send screen's views in an inflated layout, stores them in fields of a
 * TinyVideoSendActivity, and wires six of them to the activity's single onViewClicked handler. The
 * constructor does all binding in one pass, and unbind reverses it by nulling the target's fields,
 * removing the listeners and dropping the target. The binder must be constructed before the
 * activity touches these fields, and unbind may run only once.
 */
package com.bokecc.tinyvideo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.views.mentionEdit.MentionEditTextSuper;
import com.bokecc.tinyvideo.R;

public class TinyVideoSendActivity_ViewBinding<T extends TinyVideoSendActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as the sign that bindings are
   * already cleared.
   */
  protected T target;

  /**
   * The clickable views are also kept here because unbind nulls the target's fields first and
   * still needs these references to detach their listeners.
   */
  private View viewSaveDrafts;

  private View viewFriend;

  private View viewReedit;

  private View viewPublish;

  private View viewActive;

  private View viewBack;

  @UiThread
  public TinyVideoSendActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the error ButterKnife raises when the id is missing from
    // source; castView then checks that the found view really is a Button.
    view = Utils.findRequiredView(source, R.id.btn_save_drafts, "field 'btn_save_drafts' and method 'onViewClicked'");
    target.btn_save_drafts = Utils.castView(view, R.id.btn_save_drafts, "field 'btn_save_drafts'", Button.class);
    viewSaveDrafts = view;
    // Each of the six clickable views calls the same onViewClicked, so that method must branch on
    // v's id; the debouncing base class filters rapid repeated clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_friend, "field 'mBtnFriend' and method 'onViewClicked'");
    target.mBtnFriend = Utils.castView(view, R.id.tv_friend, "field 'mBtnFriend'", TextView.class);
    viewFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reedit, "field 'mTvreedit' and method 'onViewClicked'");
    target.mTvreedit = Utils.castView(view, R.id.tv_reedit, "field 'mTvreedit'", TextView.class);
    viewReedit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'mBtnPublish' and method 'onViewClicked'");
    target.mBtnPublish = Utils.castView(view, R.id.btn_publish, "field 'mBtnPublish'", Button.class);
    viewPublish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handling are found and type-checked in one call and get no saved
    // reference here, since unbind has no listener to remove from them.
    target.mEdtContent = Utils.findRequiredViewAsType(source, R.id.edt_content, "field 'mEdtContent'", MentionEditTextSuper.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    target.mLayoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'mLayoutTitle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_active, "field 'mTvActive' and method 'onViewClicked'");
    target.mTvActive = Utils.castView(view, R.id.tv_active, "field 'mTvActive'", TextView.class);
    viewActive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind would otherwise hit the null view fields below; failing early makes the
    // double call explicit.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the target's fields stops the activity from holding views past this point, and any
    // later use of them fails with a null reference.
    target.btn_save_drafts = null;
    target.mBtnFriend = null;
    target.mTvreedit = null;
    target.mBtnPublish = null;
    target.mEdtContent = null;
    target.mIvCover = null;
    target.mLayoutTitle = null;
    target.mTvActive = null;
    target.mTvBack = null;
    target.mTvTitle = null;

    // The anonymous listeners capture target, so each view must drop its listener to cut the
    // view-to-activity reference.
    viewSaveDrafts.setOnClickListener(null);
    viewSaveDrafts = null;
    viewFriend.setOnClickListener(null);
    viewFriend = null;
    viewReedit.setOnClickListener(null);
    viewReedit = null;
    viewPublish.setOnClickListener(null);
    viewPublish = null;
    viewActive.setOnClickListener(null);
    viewActive = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    // Cleared last so the guard above fires on any later call.
    this.target = null;
  }
}
