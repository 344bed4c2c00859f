/*
 * Binds the fragment's draw pad, two volume sliders, effect list and preview container from the
 * inflated layout to its fields, and clears them on unbind. Every lookup is required, so a missing
 * id or a view of another type makes the constructor throw, and the fields are set before any code
 * reads them.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;
import com.lansosdk.videoeditor.DrawPadView;

public class MusicFragment_ViewBinding<T extends MusicFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MusicFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mDrawPadView = Utils.findRequiredViewAsType(source, R.id.drawpadview, "field 'mDrawPadView'", DrawPadView.class);
    target.mSeekbarVolumeBan = Utils.findRequiredViewAsType(source, R.id.seekbar_volume_ban, "field 'mSeekbarVolumeBan'", SeekBar.class);
    target.mSeekbarVolumeVideo = Utils.findRequiredViewAsType(source, R.id.seekbar_volume_video, "field 'mSeekbarVolumeVideo'", SeekBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mParentlayout = Utils.findRequiredViewAsType(source, R.id.parentlayout, "field 'mParentlayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first sets target to null; callers must unbind only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDrawPadView = null;
    target.mSeekbarVolumeBan = null;
    target.mSeekbarVolumeVideo = null;
    target.mRecyclerView = null;
    target.mParentlayout = null;

    this.target = null;
  }
}
