/*
 * Binds PayActivity's five optional views from a root view into its fields and clears them again
 * on unbind. The constructor fills the fields, and unbind nulls them and drops the target, so a
 * second unbind throws.
 */
package com.bokecc.dance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class PayActivity_ViewBinding<T extends PayActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PayActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Optional lookups leave a field null instead of throwing when the layout has no view with
    // that id, which matches the @Nullable fields in the activity.
    target.mIvPayWeixin = Utils.findOptionalViewAsType(source, R.id.iv_pay_weixin, "field 'mIvPayWeixin'", ImageView.class);
    target.mIvPayAlipay = Utils.findOptionalViewAsType(source, R.id.iv_pay_alipay, "field 'mIvPayAlipay'", ImageView.class);
    target.mTvPay = Utils.findOptionalViewAsType(source, R.id.tv_pay, "field 'mTvPay'", TextView.class);
    target.mRlPayWeixin = Utils.findOptionalViewAsType(source, R.id.rl_pay_weixin, "field 'mRlPayWeixin'", RelativeLayout.class);
    target.mRlPayAli = Utils.findOptionalViewAsType(source, R.id.rl_pay_ali, "field 'mRlPayAli'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvPayWeixin = null;
    target.mIvPayAlipay = null;
    target.mTvPay = null;
    target.mRlPayWeixin = null;
    target.mRlPayAli = null;

    this.target = null;
  }
}
