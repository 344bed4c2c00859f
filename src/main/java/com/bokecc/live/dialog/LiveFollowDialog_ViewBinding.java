/*
 * Connects the dialog's view fields to the layout inflated in onCreate, following ButterKnife's
 * generated binding pattern. The constructor looks up each view by id under source and assigns it
 * straight to the target's package-visible field. unbind clears the same fields and drops the
 * target so the bindings cannot be reused.
 */
package com.bokecc.live.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CircleImageView;

public class LiveFollowDialog_ViewBinding<T extends LiveFollowDialog> implements Unbinder {
  protected T target;

  @UiThread
  public LiveFollowDialog_ViewBinding(T target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null when an id is absent instead of throwing, which matches
    // the @Nullable fields; a view of the wrong type throws with the quoted field name.
    target.mProfileAvatar = Utils.findOptionalViewAsType(source, R.id.rl_profile_avatar, "field 'mProfileAvatar'", RelativeLayout.class);
    target.mAvatar = Utils.findOptionalViewAsType(source, com.bokecc.tinyvideo.R.id.avatar, "field 'mAvatar'", CircleImageView.class);
    target.mProfileLevel = Utils.findOptionalViewAsType(source, R.id.iv_profile_level, "field 'mProfileLevel'", ImageView.class);
    // A plain lookup with no cast, since this field is typed as View.
    target.mLayoutBigLevel = source.findViewById(R.id.layout_big_level);
    target.mLlFollow = Utils.findOptionalViewAsType(source, R.id.ll_follow, "field 'mLlFollow'", LinearLayout.class);
    target.mFollowLayout = Utils.findOptionalViewAsType(source, R.id.follow_layout, "field 'mFollowLayout'", LinearLayout.class);
    target.mFollowing = Utils.findOptionalViewAsType(source, R.id.following, "field 'mFollowing'", TextView.class);
    target.mFollowers = Utils.findOptionalViewAsType(source, R.id.followers, "field 'mFollowers'", TextView.class);
    target.mTvName = Utils.findOptionalViewAsType(source, com.bokecc.tinyvideo.R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mIvOp = Utils.findOptionalViewAsType(source, R.id.iv_op, "field 'mIvOp'", ImageView.class);
    target.mTvMarks = Utils.findOptionalViewAsType(source, R.id.tv_marks, "field 'mTvMarks'", TextView.class);
    target.mTvAddress = Utils.findOptionalViewAsType(source, R.id.tv_address, "field 'mTvAddress'", TextView.class);
    target.mProfileFollow = Utils.findOptionalViewAsType(source, R.id.tv_profile_follow, "field 'mProfileFollow'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind reaches this check and throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProfileAvatar = null;
    target.mAvatar = null;
    target.mProfileLevel = null;
    target.mLayoutBigLevel = null;
    target.mLlFollow = null;
    target.mFollowLayout = null;
    target.mFollowing = null;
    target.mFollowers = null;
    target.mTvName = null;
    target.mIvOp = null;
    target.mTvMarks = null;
    target.mTvAddress = null;
    target.mProfileFollow = null;

    // Clearing the target is what lets the check above catch repeated calls.
    this.target = null;
  }
}
