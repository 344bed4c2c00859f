/*
 * Connects DanceInputTextDialog's view fields to views found by id in the dialog's content.
 * ButterKnife.bind reaches this class from the dialog's constructor. Each lookup is required, so a
 * layout missing one of these ids fails at bind time rather than later, and unbind sets all the
 * fields back to null.
 */
package com.bokecc.dance.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.MentionEditText;

public class DanceInputTextDialog_ViewBinding<T extends DanceInputTextDialog> implements Unbinder {
  protected T target;

  @UiThread
  public DanceInputTextDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvCommentAt = Utils.findRequiredViewAsType(source, R.id.iv_comment_at, "field 'mTvCommentAt'", ImageView.class);
    target.mLlSend = Utils.findRequiredViewAsType(source, R.id.layoutsend, "field 'mLlSend'", LinearLayout.class);
    target.edtReply = Utils.findRequiredViewAsType(source, R.id.edtReply, "field 'edtReply'", MentionEditText.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tvSend, "field 'tvSend'", TextView.class);
    target.parent = Utils.findRequiredView(source, R.id.rl_outside_view, "field 'parent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvCommentAt = null;
    target.mLlSend = null;
    target.edtReply = null;
    target.tvSend = null;
    target.parent = null;

    this.target = null;
  }
}
