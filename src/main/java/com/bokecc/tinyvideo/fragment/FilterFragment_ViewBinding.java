/*
 * Binds five views from an inflated layout into a FilterFragment's fields by resource id: the base
 * binding's set without the beauty text view. unbind nulls them all again. Required lookups make
 * construction fail when an id is absent or the view has another type.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;
import com.lansosdk.videoeditor.DrawPadView;

public class FilterFragment_ViewBinding<T extends FilterFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FilterFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerViewLayout = Utils.findRequiredViewAsType(source, R.id.ll_recycler_layout, "field 'mRecyclerViewLayout'", LinearLayout.class);
    target.mDrawPadView = Utils.findRequiredViewAsType(source, R.id.drawpad_view, "field 'mDrawPadView'", DrawPadView.class);
    target.mRepeatSurfaceView = Utils.findRequiredViewAsType(source, R.id.repeat_surfaceview, "field 'mRepeatSurfaceView'", SurfaceView.class);
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parentlayout, "field 'mParentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so calling it a second time throws here instead of
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mRecyclerViewLayout = null;
    target.mDrawPadView = null;
    target.mRepeatSurfaceView = null;
    target.mParentLayout = null;

    this.target = null;
  }
}
