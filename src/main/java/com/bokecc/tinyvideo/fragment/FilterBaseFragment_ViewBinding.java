/*
 * Binds six views from an inflated layout into a FilterBaseFragment's fields by resource id, and
 * clears them again on unbind. Each lookup is the required form, so an absent id or a view of
 * another type fails during construction. unbind may run only once.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;
import com.lansosdk.videoeditor.DrawPadView;

public class FilterBaseFragment_ViewBinding<T extends FilterBaseFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FilterBaseFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerViewLayout = Utils.findRequiredViewAsType(source, R.id.ll_recycler_layout, "field 'mRecyclerViewLayout'", LinearLayout.class);
    target.mDrawPadView = Utils.findRequiredViewAsType(source, R.id.drawpad_view, "field 'mDrawPadView'", DrawPadView.class);
    target.mRepeatSurfaceView = Utils.findRequiredViewAsType(source, R.id.repeat_surfaceview, "field 'mRepeatSurfaceView'", SurfaceView.class);
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parentlayout, "field 'mParentLayout'", LinearLayout.class);
    // mTvBeauty is the one field bound here that the FilterFragment binding leaves out.
    target.mTvBeauty = Utils.findRequiredViewAsType(source, R.id.tv_beauty, "field 'mTvBeauty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target acts as the bound flag. It is nulled last, so a second unbind reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mRecyclerViewLayout = null;
    target.mDrawPadView = null;
    target.mRepeatSurfaceView = null;
    target.mParentLayout = null;
    target.mTvBeauty = null;

    this.target = null;
  }
}
