/*
 * Connects the twelve view fields of an AHomeDanceAdapter.VideoHolder to child views of a source
 * view by resource id, and releases them again. The constructor runs once when the holder is built
 * and looks up each view under source. unbind clears every field and then the target reference, so
 * calling unbind twice throws IllegalStateException.
 */
package com.bokecc.dance.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.views.CircleImageView;

public class AHomeDanceAdapter$VideoHolder_ViewBinding<T extends AHomeDanceAdapter.VideoHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AHomeDanceAdapter$VideoHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The wrapper is bound as the custom MediaWrapperView type because the adapter reads its cover
    // title, tag, duration and image views through it.
    target.mediaWrapperView = Utils.findRequiredViewAsType(source, R.id.media_wrapper_view, "field 'mediaWrapperView'", MediaWrapperView.class);
    // This id comes from the com.bokecc.tinyvideo R class rather than this module's R, the same as
    // on the matching @BindView in VideoHolder.
    target.tvTeamName = Utils.findRequiredViewAsType(source, com.bokecc.tinyvideo.R.id.tv_team_name, "field 'tvTeamName'", TextView.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", CircleImageView.class);
    target.tvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'tvFollow'", TextView.class);
    target.tvLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'tvLikeCount'", TextView.class);
    target.tvCommentsCount = Utils.findRequiredViewAsType(source, R.id.tv_comments_count, "field 'tvCommentsCount'", TextView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
    target.ivDetail = Utils.findRequiredViewAsType(source, R.id.iv_detail, "field 'ivDetail'", ImageView.class);
    target.llVideoBottom = Utils.findRequiredViewAsType(source, R.id.ll_video_bottom, "field 'llVideoBottom'", LinearLayout.class);
    target.ivHeaderFloat = Utils.findRequiredViewAsType(source, R.id.iv_header_float, "field 'ivHeaderFloat'", CircleImageView.class);
    target.flFloatContainer = Utils.findRequiredViewAsType(source, R.id.fl_float_container, "field 'flFloatContainer'", FrameLayout.class);
    target.rlVideoRoot = Utils.findRequiredViewAsType(source, R.id.rl_video_root, "field 'rlVideoRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and the exception makes a repeated unbind visible
    // rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mediaWrapperView = null;
    target.tvTeamName = null;
    target.ivHeader = null;
    target.tvFollow = null;
    target.tvLikeCount = null;
    target.tvCommentsCount = null;
    target.ivShare = null;
    target.ivDetail = null;
    target.llVideoBottom = null;
    target.ivHeaderFloat = null;
    target.flFloatContainer = null;
    target.rlVideoRoot = null;

    // The target is dropped last so the check above sees the binding as cleared from now on and
    // the holder is no longer held here.
    this.target = null;
  }
}
