/*
 * Connects the six view fields of an AHomeDanceAdapter.TitleViewHolder to child views of a source
 * view, found by resource id, and detaches them again. The constructor fills every field at once.
 * unbind nulls them and then its own target reference, so a second unbind call throws instead of
 * doing nothing.
 */
package com.bokecc.dance.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class AHomeDanceAdapter$TitleViewHolder_ViewBinding<T extends AHomeDanceAdapter.TitleViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AHomeDanceAdapter$TitleViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife fails with an error naming the field if the id is
    // missing under source or the view has the wrong class.
    target.tvLoad = Utils.findRequiredViewAsType(source, R.id.tv_load, "field 'tvLoad'", TextView.class);
    target.rlLoad = Utils.findRequiredViewAsType(source, R.id.rl_load, "field 'rlLoad'", RelativeLayout.class);
    target.middleView = Utils.findRequiredView(source, R.id.middleView, "field 'middleView'");
    target.dailyTitle = Utils.findRequiredViewAsType(source, R.id.daily_title, "field 'dailyTitle'", TextView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tvMore, "field 'tvMore'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLoad = null;
    target.rlLoad = null;
    target.middleView = null;
    target.dailyTitle = null;
    target.tvMore = null;
    target.rlTitle = null;

    this.target = null;
  }
}
