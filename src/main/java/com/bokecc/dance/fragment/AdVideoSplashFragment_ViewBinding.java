/*
 * Binds the four views in AdVideoSplashFragment's layout to its fields by ID; each lookup is a
 * required view, so a missing ID or wrong type fails at bind time. unbind clears those fields and
 * the target, so a second unbind throws IllegalStateException.
 */
package com.bokecc.dance.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.FullVideoView;

public class AdVideoSplashFragment_ViewBinding<T extends AdVideoSplashFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AdVideoSplashFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvToHome = Utils.findRequiredViewAsType(source, R.id.tv_to_index, "field 'mTvToHome'", TextView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", FullVideoView.class);
    target.mViewRoot = Utils.findRequiredView(source, R.id.ll_root, "field 'mViewRoot'");
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target marks an earlier unbind, so calling unbind again is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvToHome = null;
    target.mVideoView = null;
    target.mViewRoot = null;
    target.mIvCover = null;

    this.target = null;
  }
}
