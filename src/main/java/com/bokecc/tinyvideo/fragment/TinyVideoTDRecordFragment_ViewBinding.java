/*
 * Binds the views of the TD recording screen's layout into a TinyVideoTDRecordFragment and
 * releases them again. The constructor resolves thirty ids in the given root view, casting each to
 * the class its field expects and writing it straight into the fragment. unbind reverses that by
 * nulling the same thirty fields and forgetting the fragment. Construction must come first and
 * unbind at most once afterwards, because the second unbind throws.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.recorder.MyGlSurfaceView;
import com.ixdatia.recorder.RecordTimelineView;
import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.lrcview.LrcView;

/**
 * Generic over the fragment type so a subclass of TinyVideoTDRecordFragment can be bound with the
 * same code.
 */
public class TinyVideoTDRecordFragment_ViewBinding<T extends TinyVideoTDRecordFragment> implements Unbinder {
  /**
   * The fragment whose fields this binding fills; it stays non-null from the constructor until
   * unbind finishes.
   */
  protected T target;

  /**
   * Runs on the UI thread. Each lookup is mandatory: a missing id or a view of the wrong class
   * makes ButterKnife throw IllegalStateException with the quoted field name in its message. A
   * successful constructor therefore leaves no bound field null.
   */
  @UiThread
  public TinyVideoTDRecordFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Ids are generated R constants, so an id renamed in the layout fails to compile here, and an
    // id absent from the inflated layout fails at bind time.
    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mGlSurfaceView'", MyGlSurfaceView.class);
    target.mRecordTimelineView = Utils.findRequiredViewAsType(source, R.id.record_timeline, "field 'mRecordTimelineView'", RecordTimelineView.class);
    target.mTvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'mTvSongTitle'", TextView.class);
    target.mTextViewCountdownTips = Utils.findRequiredViewAsType(source, R.id.TextView_countdownTips, "field 'mTextViewCountdownTips'", TextView.class);
    target.mThinBodyBtn = Utils.findRequiredViewAsType(source, R.id.iv_thin_body, "field 'mThinBodyBtn'", ImageView.class);
    target.mSwitchBeautyBtn = Utils.findRequiredViewAsType(source, R.id.iv_beauty, "field 'mSwitchBeautyBtn'", ImageView.class);
    target.mRecordBtn = Utils.findRequiredViewAsType(source, R.id.iv_record, "field 'mRecordBtn'", ImageView.class);
    target.mMusicBtn = Utils.findRequiredViewAsType(source, R.id.iv_music, "field 'mMusicBtn'", ImageView.class);
    // Although its id is tv_next, this view is requested as ImageView, so the layout must supply
    // an ImageView or subclass under that id.
    target.mCompleteBtn = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'mCompleteBtn'", ImageView.class);
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.iv_backspace, "field 'mBackBtn'", ImageView.class);
    target.mSwitchLightBtn = Utils.findRequiredViewAsType(source, R.id.switch_light, "field 'mSwitchLightBtn'", ImageView.class);
    target.mSwitchCountTime = Utils.findRequiredViewAsType(source, R.id.switch_count_time, "field 'mSwitchCountTime'", ImageView.class);
    target.mSwitchCameraBtn = Utils.findRequiredViewAsType(source, R.id.switch_camera, "field 'mSwitchCameraBtn'", ImageView.class);
    target.mLayoutOption = Utils.findRequiredViewAsType(source, R.id.layout_option, "field 'mLayoutOption'", RelativeLayout.class);
    target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'mDeleteBtn'", ImageView.class);
    target.mDelLayout = Utils.findRequiredViewAsType(source, R.id.layout_del, "field 'mDelLayout'", LinearLayout.class);
    target.mExposureSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar_exposure, "field 'mExposureSeekBar'", VerticalSeekBar.class);
    // Lyric view and container are bound as separate fields; both come from the same source view
    // as every other lookup.
    target.mLrcview = Utils.findRequiredViewAsType(source, R.id.lrcview, "field 'mLrcview'", LrcView.class);
    target.mLrclayout = Utils.findRequiredViewAsType(source, R.id.lrclayout, "field 'mLrclayout'", LinearLayout.class);
    target.mTvAlert = Utils.findRequiredViewAsType(source, R.id.tv_alert, "field 'mTvAlert'", TextView.class);
    target.mIvFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'mIvFilter'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mLlFilterLayout = Utils.findRequiredViewAsType(source, R.id.ll_filter_layout, "field 'mLlFilterLayout'", LinearLayout.class);
    target.mFilterClose = Utils.findRequiredViewAsType(source, R.id.filter_close, "field 'mFilterClose'", TextView.class);
    target.mTipsLayout = Utils.findRequiredViewAsType(source, R.id.tv_layout_tips, "field 'mTipsLayout'", RelativeLayout.class);
    target.mTipsTextView = Utils.findRequiredViewAsType(source, R.id.tv_text_tips, "field 'mTipsTextView'", TextView.class);
    target.mTipsImageView = Utils.findRequiredViewAsType(source, R.id.iv_image_tips, "field 'mTipsImageView'", ImageView.class);
    target.mRlPropTips = Utils.findRequiredViewAsType(source, R.id.rl_prop_tips, "field 'mRlPropTips'", RelativeLayout.class);
    target.mThinBodySeekbar = Utils.findRequiredViewAsType(source, R.id.sb_thin_body, "field 'mThinBodySeekbar'", SeekBar.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the null check and the writes below use one reference.
    T target = this.target;
    // Calling unbind twice throws here, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping every view reference lets the inflated views be garbage collected even while the
    // fragment object remains alive.
    target.mGlSurfaceView = null;
    target.mRecordTimelineView = null;
    target.mTvSongTitle = null;
    target.mTextViewCountdownTips = null;
    target.mThinBodyBtn = null;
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
    target.mTipsLayout = null;
    target.mTipsTextView = null;
    target.mTipsImageView = null;
    target.mRlPropTips = null;
    target.mThinBodySeekbar = null;
    target.mActionBar = null;

    // Clearing target afterwards both frees the fragment and arms the check against a repeated
    // unbind.
    this.target = null;
  }
}
