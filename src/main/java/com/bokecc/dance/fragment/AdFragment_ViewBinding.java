/*
 * ButterKnife binding for AdFragment. The constructor finds each of the eight required views by id
 * in the inflated layout and assigns it, cast to its type, to the matching fragment field. unbind
 * nulls those same fields so the fragment no longer holds any views.
 */
package com.bokecc.dance.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.FullVideoView;

public class AdFragment_ViewBinding<T extends AdFragment> implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  protected T target;

  @UiThread
  public AdFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A missing view or one of the wrong type throws an exception that names the field.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", FullVideoView.class);
    target.mTvAdTime = Utils.findRequiredViewAsType(source, R.id.tv_ad_time, "field 'mTvAdTime'", TextView.class);
    target.mIvSilence = Utils.findRequiredViewAsType(source, R.id.iv_silence, "field 'mIvSilence'", ImageView.class);
    target.mRlContainer = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlContainer'", RelativeLayout.class);
    target.mLlSeeMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'mLlSeeMore'", LinearLayout.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    target.mIvNoWifi = Utils.findRequiredViewAsType(source, R.id.play_btn_nowwifi_ad, "field 'mIvNoWifi'", ImageView.class);
    target.mPbAdVideo = Utils.findRequiredViewAsType(source, R.id.pb_ad_video, "field 'mPbAdVideo'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVideoView = null;
    target.mTvAdTime = null;
    target.mIvSilence = null;
    target.mRlContainer = null;
    target.mLlSeeMore = null;
    target.mIvCover = null;
    target.mIvNoWifi = null;
    target.mPbAdVideo = null;

    // Dropping the target makes any later unbind call fail on the check above.
    this.target = null;
  }
}
