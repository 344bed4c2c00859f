/*
 * Connects a MyViewHolder's mIvImg and mTvTitle fields to the views with ids iv_img and
 * tv_item_title inside the item view, failing at bind time if either view is missing or has the
 * wrong type, and clears both fields on unbind.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class EffectFragment$MyAdapter$MyViewHolder_ViewBinding<T extends EffectFragment.MyAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public EffectFragment$MyAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'mIvImg'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is set to null at the end of the first unbind, a second call ends here with
    // the exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvImg = null;
    target.mTvTitle = null;

    this.target = null;
  }
}
