/*
 * Binds LivePresentDialog's six annotated view fields for ButterKnife. The constructor finds each
 * view by id in the source view and stores it on the target, failing if a view is missing or has
 * the wrong type. unbind sets those fields and the target back to null, and a second call throws.
 */
package com.bokecc.live.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.viewpagerindicator.CirclePageIndicator;

public class LivePresentDialog_ViewBinding<T extends LivePresentDialog> implements Unbinder {
  protected T target;

  @UiThread
  public LivePresentDialog_ViewBinding(T target, View source) {
    this.target = target;

    // The description string is used in the error message when the view is missing or of the wrong
    // class.
    target.vp_present = Utils.findRequiredViewAsType(source, R.id.vp_present, "field 'vp_present'", ViewPager.class);
    // This id is taken from a different R class than the other views.
    target.tv_pay = Utils.findRequiredViewAsType(source, com.bokecc.tinyvideo.R.id.tv_pay, "field 'tv_pay'", TextView.class);
    target.tv_account_money = Utils.findRequiredViewAsType(source, R.id.tv_account_money, "field 'tv_account_money'", TextView.class);
    target.tv_send_present = Utils.findRequiredViewAsType(source, R.id.tv_send_present, "field 'tv_send_present'", TextView.class);
    target.tv_con_present = Utils.findRequiredViewAsType(source, R.id.tv_con_present, "field 'tv_con_present'", TextView.class);
    target.mCirclePageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mCirclePageIndicator'", CirclePageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vp_present = null;
    target.tv_pay = null;
    target.tv_account_money = null;
    target.tv_send_present = null;
    target.tv_con_present = null;
    target.mCirclePageIndicator = null;

    // Clearing the target makes this binding single-use.
    this.target = null;
  }
}
