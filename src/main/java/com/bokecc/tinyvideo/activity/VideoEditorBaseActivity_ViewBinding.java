/*
 * Binds the shared title bar, tab radio buttons, content container and tip text of a
 * VideoEditorBaseActivity from an inflated layout into the activity's fields. Only the back and
 * finish views get click listeners, both routed to the activity's onClick; unbind nulls the
 * fields, detaches those two listeners and drops the target.
 */
package com.bokecc.tinyvideo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class VideoEditorBaseActivity_ViewBinding<T extends VideoEditorBaseActivity> implements Unbinder {
  /**
   * Set once by the constructor and nulled by unbind, which uses the null as its already-cleared
   * check.
   */
  protected T target;

  /**
   * Held only so unbind can detach the listener after the target's field has been cleared.
   */
  private View viewBack;

  private View viewFinish;

  @UiThread
  public VideoEditorBaseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onClick'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    viewBack = view;
    // Back and finish share onClick, so the activity tells them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_finish, "field 'mTvFinish' and method 'onClick'");
    target.mTvFinish = Utils.castView(view, R.id.tv_finish, "field 'mTvFinish'", TextView.class);
    viewFinish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLayoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'mLayoutTitle'", RelativeLayout.class);
    // The four radio buttons and their group are bound as plain fields with no listener attached
    // here.
    target.mRadioCover = Utils.findRequiredViewAsType(source, R.id.radio_cover, "field 'mRadioCover'", RadioButton.class);
    target.mRadioMusic = Utils.findRequiredViewAsType(source, R.id.radio_music, "field 'mRadioMusic'", RadioButton.class);
    target.mRadioFilter = Utils.findRequiredViewAsType(source, R.id.radio_filter, "field 'mRadioFilter'", RadioButton.class);
    target.mRadioEffect = Utils.findRequiredViewAsType(source, R.id.radio_effect, "field 'mRadioEffect'", RadioButton.class);
    target.mLayoutRadiogroup = Utils.findRequiredViewAsType(source, R.id.layout_radiogroup, "field 'mLayoutRadiogroup'", RadioGroup.class);
    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", FrameLayout.class);
    target.mTvEditTips = Utils.findRequiredViewAsType(source, R.id.tv_edit_tips, "field 'mTvEditTips'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, which would otherwise reach the already-null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvBack = null;
    target.mTvTitle = null;
    target.mTvFinish = null;
    target.mLayoutTitle = null;
    target.mRadioCover = null;
    target.mRadioMusic = null;
    target.mRadioFilter = null;
    target.mRadioEffect = null;
    target.mLayoutRadiogroup = null;
    target.mLayoutContainer = null;
    target.mTvEditTips = null;

    // Only these two views carry listeners, so only they need detaching to release the captured
    // target.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewFinish.setOnClickListener(null);
    viewFinish = null;

    this.target = null;
  }
}
