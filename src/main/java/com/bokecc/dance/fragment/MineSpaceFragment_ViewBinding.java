package com.bokecc.dance.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class MineSpaceFragment_ViewBinding<T extends MineSpaceFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MineSpaceFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRlMedalHintContainer = Utils.findRequiredViewAsType(source, R.id.rl_medal_hint_container, "field 'mRlMedalHintContainer'", RelativeLayout.class);
    target.mTvHintDispose = Utils.findRequiredViewAsType(source, R.id.tv_medal_hint_dispose, "field 'mTvHintDispose'", TextView.class);
    target.mMedalHintTip = Utils.findRequiredViewAsType(source, R.id.tv_medal_hint_tip, "field 'mMedalHintTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRlMedalHintContainer = null;
    target.mTvHintDispose = null;
    target.mMedalHintTip = null;

    this.target = null;
  }
}
