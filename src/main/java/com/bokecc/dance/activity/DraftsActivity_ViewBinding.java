package com.bokecc.dance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class DraftsActivity_ViewBinding<T extends DraftsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DraftsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvBack'", ImageView.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mIvFinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvFinish'", ImageView.class);
    target.mTvFinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'mTvFinish'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, com.ixdatia.libijk.R.id.title, "field 'mTvTitle'", TextView.class);
    target.mTvAlert = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_alert, "field 'mTvAlert'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvBack = null;
    target.mTvBack = null;
    target.mIvFinish = null;
    target.mTvFinish = null;
    target.mTvTitle = null;
    target.mTvAlert = null;

    this.target = null;
  }
}
