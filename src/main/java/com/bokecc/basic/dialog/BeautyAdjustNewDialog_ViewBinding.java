/*
 * Fills BeautyAdjustNewDialog's six bound view fields from a source view and clears them on
 * unbind. ButterKnife.bind on the dialog locates this class by name. Each field is resolved by
 * resource id through Utils.findRequiredViewAsType, which fails on a missing or mistyped view, so
 * dialog_beauty_adjust must contain all six ids.
 */
package com.bokecc.basic.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class BeautyAdjustNewDialog_ViewBinding<T extends BeautyAdjustNewDialog> implements Unbinder {
  protected T target;

  @UiThread
  public BeautyAdjustNewDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mWhitenSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_beauty_whiten_strength, "field 'mWhitenSeekbar'", SeekBar.class);
    target.mEyeSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_beauty_eye_strength, "field 'mEyeSeekbar'", SeekBar.class);
    target.mThinFaceSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_beauty_thin_strength, "field 'mThinFaceSeekbar'", SeekBar.class);
    target.mSmallFaceSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_beauty_small_strength, "field 'mSmallFaceSeekbar'", SeekBar.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.ll_base_beauty_options, "field 'mLayout'", LinearLayout.class);
    target.mSeekbarLayout = Utils.findRequiredViewAsType(source, R.id.ll_base_beauty_seekbar, "field 'mSeekbarLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is nulled on the first unbind, any further call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks the binding as spent.
    this.target = null;

    target.mWhitenSeekbar = null;
    target.mEyeSeekbar = null;
    target.mThinFaceSeekbar = null;
    target.mSmallFaceSeekbar = null;
    target.mLayout = null;
    target.mSeekbarLayout = null;
  }
}
