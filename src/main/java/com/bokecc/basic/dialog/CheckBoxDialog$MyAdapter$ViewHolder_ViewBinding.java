/*
 * Fills a list row holder's checkbox and name label from the row view by resource id, and clears
 * them on unbind. findRequiredViewAsType fails on a missing or mistyped view, so item_active must
 * contain both ids.
 */
package com.bokecc.basic.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class CheckBoxDialog$MyAdapter$ViewHolder_ViewBinding<T extends CheckBoxDialog.MyAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CheckBoxDialog$MyAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckbox'", CheckBox.class);
    target.mItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'mItemName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Since the first unbind nulls target, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckbox = null;
    target.mItemName = null;
  }
}
