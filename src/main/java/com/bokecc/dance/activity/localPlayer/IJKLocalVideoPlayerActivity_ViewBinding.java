/*
 * ButterKnife view binding for the local player activity: the constructor looks up the video view
 * and the menu controller by id in the source view and assigns them to the activity's fields.
 * unbind clears both fields and drops the target, and a second unbind throws.
 */
package com.bokecc.dance.activity.localPlayer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.ixdatia.libijk.core.IjkVideoView;

public class IJKLocalVideoPlayerActivity_ViewBinding<T extends IJKLocalVideoPlayerActivity> implements Unbinder {

  protected T target;

  @UiThread
  public IJKLocalVideoPlayerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mVideoView = Utils
        .findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", IjkVideoView.class);
    target.mMenuController = Utils
        .findRequiredViewAsType(source, R.id.video_menu, "field 'mMenuController'",
            MenuController.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call fails rather than passing
    // silently.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mVideoView = null;
    target.mMenuController = null;

    this.target = null;
  }
}
