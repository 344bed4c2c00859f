/*
 * Binds TinySongSearchActivity's views, all of them required, and connects back, feedback and
 * bottom-bar clicks to its handlers. Lookups and listeners are set in the constructor; unbind
 * clears every field, detaches the listeners and drops the target, and throws if called again.
 */
package com.bokecc.tinyvideo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.bokecc.tinyvideo.R;

public class TinySongSearchActivity_ViewBinding<T extends TinySongSearchActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are stored here because unbind needs them after the target's fields
   * are nulled.
   */
  private View viewTvBack;

  private View viewTvFeedback;

  private View viewLlBottom;

  @UiThread
  public TinySongSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required, so a layout lacking any of these ids makes construction throw
    // with the quoted description.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onbackClick'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    viewTvBack = view;
    // The back handler is debounced, so a quick double tap reaches onbackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onbackClick();
      }
    });
    target.mTvDone = Utils.findRequiredViewAsType(source, R.id.tv_done, "field 'mTvDone'", TextView.class);
    target.mRlUpOp = Utils.findRequiredViewAsType(source, R.id.rl_up_op, "field 'mRlUpOp'", RelativeLayout.class);
    target.mEdtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'mEdtSearch'", ClearableSearchSongEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rec_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_feedback, "field 'mTvFeedback' and method 'on_tv_feedback_Click'");
    target.mTvFeedback = Utils.castView(view, R.id.tv_feedback, "field 'mTvFeedback'", TextView.class);
    viewTvFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.on_tv_feedback_Click();
      }
    });
    target.ll_top = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
    // v_bottom is kept as a plain View, so no cast or type check applies to it.
    target.v_bottom = Utils.findRequiredView(source, R.id.v_bottom, "field 'v_bottom'");
    // ll_bottom is both a field and a click source, found once and then cast to LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_bottom, "field 'll_bottom' and method 'on_ll_bottom_Click'");
    target.ll_bottom = Utils.castView(view, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    viewLlBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.on_ll_bottom_Click();
      }
    });
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as a bound flag: it is non-null from construction until the end of the first
    // unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvBack = null;
    target.mTvDone = null;
    target.mRlUpOp = null;
    target.mEdtSearch = null;
    target.mRecyclerView = null;
    target.mTvFeedback = null;
    target.ll_top = null;
    target.v_bottom = null;
    target.ll_bottom = null;
    target.iv_play = null;

    // Clearing the listeners releases the anonymous classes that capture the target.
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewTvFeedback.setOnClickListener(null);
    viewTvFeedback = null;
    viewLlBottom.setOnClickListener(null);
    viewLlBottom = null;

    this.target = null;
  }
}
