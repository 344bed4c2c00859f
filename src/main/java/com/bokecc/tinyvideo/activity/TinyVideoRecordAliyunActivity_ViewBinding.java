/*
 * Binds the recording screen's preview surface, timeline, lyric view, filter list and many buttons
 * from a root view onto fields of a TinyVideoRecordAliyunActivity. Every view is required, so
 * inflating a layout that lacks one or gives it a different type fails while binding, not later at
 * use. No click listeners are installed here, so the activity wires its own handlers after
 * binding. unbind then only nulls the fields and clears the target, and can run just once.
 */
package com.bokecc.tinyvideo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.recorder.MyGlSurfaceView;
import com.ixdatia.recorder.RecordTimelineView;
import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.lrcview.LrcView;

public class TinyVideoRecordAliyunActivity_ViewBinding<T extends TinyVideoRecordAliyunActivity> implements Unbinder {
  /**
   * Held so unbind can reach the same activity; null means the bindings were already cleared.
   */
  protected T target;

  /**
   * Runs on the UI thread; source is the root whose subtree must contain all of these ids.
   */
  @UiThread
  public TinyVideoRecordAliyunActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType checks the view against the given class, so the layout element must
    // be that custom surface type or a subclass of it.
    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mGlSurfaceView'", MyGlSurfaceView.class);
    target.mRecordTimelineView = Utils.findRequiredViewAsType(source, R.id.record_timeline, "field 'mRecordTimelineView'", RecordTimelineView.class);
    target.mTvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'mTvSongTitle'", TextView.class);
    target.mTextViewCountdownTips = Utils.findRequiredViewAsType(source, R.id.TextView_countdownTips, "field 'mTextViewCountdownTips'", TextView.class);
    target.mSwitchBeautyBtn = Utils.findRequiredViewAsType(source, R.id.iv_beauty, "field 'mSwitchBeautyBtn'", ImageView.class);
    target.mRecordBtn = Utils.findRequiredViewAsType(source, R.id.iv_record, "field 'mRecordBtn'", ImageView.class);
    target.mMusicBtn = Utils.findRequiredViewAsType(source, R.id.iv_music, "field 'mMusicBtn'", ImageView.class);
    // The cast is checked against ImageView whatever the id's prefix says, so the layout element
    // with this id must be an ImageView or a subclass.
    target.mCompleteBtn = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'mCompleteBtn'", ImageView.class);
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.iv_backspace, "field 'mBackBtn'", ImageView.class);
    target.mSwitchLightBtn = Utils.findRequiredViewAsType(source, R.id.switch_light, "field 'mSwitchLightBtn'", ImageView.class);
    target.mSwitchCountTime = Utils.findRequiredViewAsType(source, R.id.switch_count_time, "field 'mSwitchCountTime'", ImageView.class);
    target.mSwitchCameraBtn = Utils.findRequiredViewAsType(source, R.id.switch_camera, "field 'mSwitchCameraBtn'", ImageView.class);
    target.mLayoutOption = Utils.findRequiredViewAsType(source, R.id.layout_option, "field 'mLayoutOption'", RelativeLayout.class);
    target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'mDeleteBtn'", ImageView.class);
    target.mDelLayout = Utils.findRequiredViewAsType(source, R.id.layout_del, "field 'mDelLayout'", LinearLayout.class);
    // The exposure slider must be this vertical seek bar type; a plain SeekBar in the layout would
    // fail the type check.
    target.mExposureSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar_exposure, "field 'mExposureSeekBar'", VerticalSeekBar.class);
    target.mLrcview = Utils.findRequiredViewAsType(source, R.id.lrcview, "field 'mLrcview'", LrcView.class);
    target.mLrclayout = Utils.findRequiredViewAsType(source, R.id.lrclayout, "field 'mLrclayout'", LinearLayout.class);
    target.mTvAlert = Utils.findRequiredViewAsType(source, R.id.tv_alert, "field 'mTvAlert'", TextView.class);
    target.mIvFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'mIvFilter'", ImageView.class);
    // Only the RecyclerView reference is bound here; its adapter and layout manager are left to
    // the activity.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mLlFilterLayout = Utils.findRequiredViewAsType(source, R.id.ll_filter_layout, "field 'mLlFilterLayout'", LinearLayout.class);
    target.mFilterClose = Utils.findRequiredViewAsType(source, R.id.filter_close, "field 'mFilterClose'", TextView.class);
  }

  /**
   * Subclasses overriding this must call through so the fields below are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, which exposes double unbinding instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling each field stops the activity from keeping the view tree alive after its views are
    // gone; the activity must not touch these fields after unbind.
    target.mGlSurfaceView = null;
    target.mRecordTimelineView = null;
    target.mTvSongTitle = null;
    target.mTextViewCountdownTips = null;
    target.mSwitchBeautyBtn = null;
    target.mRecordBtn = null;
    target.mMusicBtn = null;
    target.mCompleteBtn = null;
    target.mBackBtn = null;
    target.mSwitchLightBtn = null;
    target.mSwitchCountTime = null;
    target.mSwitchCameraBtn = null;
    target.mLayoutOption = null;
    target.mDeleteBtn = null;
    target.mDelLayout = null;
    target.mExposureSeekBar = null;
    target.mLrcview = null;
    target.mLrclayout = null;
    target.mTvAlert = null;
    target.mIvFilter = null;
    target.mRecyclerView = null;
    target.mLlFilterLayout = null;
    target.mFilterClose = null;

    // Clearing the target last is what makes the check above fail on any later call.
    this.target = null;
  }
}
