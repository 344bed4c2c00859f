/*
 * Binds one effect-list row's two image views from an inflated item view to its holder's fields
 * and clears them on unbind. Both lookups are required: a missing view or a view of another type
 * makes the constructor throw.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class MusicFragment$MyAdapter$MyViewHolder_ViewBinding<T extends MusicFragment.MyAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MusicFragment$MyAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvMusic = Utils.findRequiredViewAsType(source, R.id.iv_music, "field 'mIvMusic'", ImageView.class);
    target.mIvCurrent = Utils.findRequiredViewAsType(source, R.id.iv_current, "field 'mIvCurrent'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvMusic = null;
    target.mIvCurrent = null;

    this.target = null;
  }
}
