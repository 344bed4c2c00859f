/*
 * Generated view binding for LiveOverActivity. The constructor looks up each of the activity's
 * seven annotated views in the given source view and assigns them to its fields, and unbind sets
 * those fields back to null. The binding can be used once: after unbind clears the target, a
 * second unbind throws.
 */
package com.bokecc.live.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CircleImageView;

public class LiveOverActivity_ViewBinding<T extends LiveOverActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LiveOverActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type fails with a message
    // naming the field.
    target.mIvLiveOverBg = Utils.findRequiredViewAsType(source, R.id.iv_live_over_bg, "field 'mIvLiveOverBg'", ImageView.class);
    target.mCivLiveOverAvatar = Utils.findRequiredViewAsType(source, R.id.civ_live_over_avatar, "field 'mCivLiveOverAvatar'", CircleImageView.class);
    target.mTvLiveOverName = Utils.findRequiredViewAsType(source, R.id.tv_live_over_name, "field 'mTvLiveOverName'", TextView.class);
    target.mTvLiveOverPeople = Utils.findRequiredViewAsType(source, R.id.tv_live_over_people, "field 'mTvLiveOverPeople'", TextView.class);
    target.mTvLiveOverProfile = Utils.findRequiredViewAsType(source, R.id.tv_live_over_profile, "field 'mTvLiveOverProfile'", TextView.class);
    target.mTvLiveOverHome = Utils.findRequiredViewAsType(source, R.id.tv_live_over_home, "field 'mTvLiveOverHome'", TextView.class);
    target.mTvLiveOverFollow = Utils.findRequiredViewAsType(source, R.id.tv_live_over_follow, "field 'mTvLiveOverFollow'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvLiveOverBg = null;
    target.mCivLiveOverAvatar = null;
    target.mTvLiveOverName = null;
    target.mTvLiveOverPeople = null;
    target.mTvLiveOverProfile = null;
    target.mTvLiveOverHome = null;
    target.mTvLiveOverFollow = null;

    // Clearing target is what makes a repeated unbind hit the check above.
    this.target = null;
  }
}
