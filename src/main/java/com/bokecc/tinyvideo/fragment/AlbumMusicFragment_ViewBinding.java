/*
 * Connects AlbumMusicFragment's drawing surface, recycler list and parent layout to the views in
 * its inflated layout, and clears them again. Each lookup is required, so a missing id or wrong
 * view type makes the constructor throw. unbind nulls the three fields and the fragment reference,
 * so calling it twice throws IllegalStateException.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;
import com.lansosdk.videoeditor.DrawPadView;

public class AlbumMusicFragment_ViewBinding<T extends AlbumMusicFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AlbumMusicFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mDrawPadView = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mDrawPadView'", DrawPadView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parentlayout, "field 'mParentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDrawPadView = null;
    target.mRecyclerView = null;
    target.mParentLayout = null;

    this.target = null;
  }
}
