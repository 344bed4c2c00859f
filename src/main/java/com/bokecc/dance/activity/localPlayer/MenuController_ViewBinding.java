/*
 * ButterKnife view binding for MenuController: the constructor finds each overlay widget by id in
 * the source view and stores it in the matching field of the target, and unbind sets every one of
 * those fields back to null. The target is held only between construction and the first unbind;
 * after that, unbinding again throws IllegalStateException. Widgets come both from plain Android
 * types and from library types such as RangeSeekBar and VerticalSeekBar.
 */
package com.bokecc.dance.activity.localPlayer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.tinyvideo.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class MenuController_ViewBinding<T extends MenuController> implements Unbinder {

  protected T target;

  @UiThread
  public MenuController_ViewBinding(T target, View source) {
    this.target = target;

    // This id comes from com.bokecc.tinyvideo.R, which is imported as R, while every other id
    // below is taken from com.bokecc.dance.R, so the layout must contain ids from both resource
    // classes.
    target.mBackButton = Utils
        .findRequiredViewAsType(source, R.id.tv_back, "field 'mBackButton'", TextView.class);
    // findRequiredViewAsType fails with an exception naming the field when the id is missing from
    // the source or the view has the wrong type.
    target.mPlayPause = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_play, "field 'mPlayPause'",
            ImageButton.class);
    target.mTvTitle = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_title, "field 'mTvTitle'",
            TextView.class);
    target.mSysTime = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_systime, "field 'mSysTime'",
            TextView.class);
    target.mBattery = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_battery, "field 'mBattery'",
            TextView.class);
    target.mBackward = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_backward, "field 'mBackward'",
            ImageButton.class);
    target.mForward = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_forward, "field 'mForward'",
            ImageButton.class);
    target.mTvSlower = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.tvslower, "field 'mTvSlower'", TextView.class);
    target.mTvAB = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvAB, "field 'mTvAB'", TextView.class);
    target.mTime = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_time, "field 'mTime'", TextView.class);
    target.mInfo = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_info, "field 'mInfo'", TextView.class);
    target.mLength = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_length, "field 'mLength'",
            TextView.class);
    target.mSeekbar = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_seekbar, "field 'mSeekbar'",
            SeekBar.class);
    // Two seek bars are bound: mSeekbar is a plain SeekBar, while mSeekbarAB is a RangeSeekBar
    // that selects a range with two thumbs.
    target.mSeekbarAB = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.player_overlay_seekbarAB, "field 'mSeekbarAB'",
            RangeSeekBar.class);
    // The volume bar is a VerticalSeekBar, with audio_value_text as its companion text view.
    target.audio_overlay_seekbar = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.audio_overlay_seekbar, "field 'audio_overlay_seekbar'",
            VerticalSeekBar.class);
    target.audio_value_text = Utils
        .findRequiredViewAsType(source, com.bokecc.dance.R.id.audio_value_text, "field 'audio_value_text'",
            TextView.class);
    // The three overlay containers are bound as plain View without a type cast, so any view class
    // in the layout is accepted for them.
    target.mOverlayHeader = Utils
        .findRequiredView(source, com.bokecc.dance.R.id.player_overlay_header, "field 'mOverlayHeader'");
    target.mOverlayOption = Utils
        .findRequiredView(source, com.bokecc.dance.R.id.option_overlay, "field 'mOverlayOption'");
    target.mOverlayProgress = Utils
        .findRequiredView(source, com.bokecc.dance.R.id.progress_overlay, "field 'mOverlayProgress'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise write nulls into a target that has
    // already been released.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mBackButton = null;
    target.mPlayPause = null;
    target.mTvTitle = null;
    target.mSysTime = null;
    target.mBattery = null;
    target.mBackward = null;
    target.mForward = null;
    target.mTvSlower = null;
    target.mTvAB = null;
    target.mTime = null;
    target.mInfo = null;
    target.mLength = null;
    target.mSeekbar = null;
    target.mSeekbarAB = null;
    target.audio_overlay_seekbar = null;
    target.audio_value_text = null;
    target.mOverlayHeader = null;
    target.mOverlayOption = null;
    target.mOverlayProgress = null;

    // Dropping the target lets the guard above detect a repeated unbind.
    this.target = null;
  }
}
