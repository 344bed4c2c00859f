/*
 * Fills CheckBoxDialog's five bound views from the dialog's root view by resource id and releases
 * them on unbind. ButterKnife.bind on the dialog finds this class by name. findRequiredViewAsType
 * fails if a view is missing or has another type, so checkbox_dialog must contain all five ids.
 */
package com.bokecc.basic.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class CheckBoxDialog_ViewBinding<T extends CheckBoxDialog> implements Unbinder {
  protected T target;

  @UiThread
  public CheckBoxDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'mBtnCancel'", TextView.class);
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btnConfirm, "field 'mBtnConfirm'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled before the fields, so a spent binding rejects any further unbind call here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
    target.mBtnCancel = null;
    target.mBtnConfirm = null;
    target.mTvTitle = null;
    target.mListview = null;
  }
}
