/*
 * Binds the seven view fields of TinyVideoActivity to their layout ids, matching its @BindView
 * declarations. The constructor fills them from the source view, and unbind sets them back to
 * null.
 */
package com.bokecc.tinyvideo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class TinyVideoActivity_ViewBinding<T extends TinyVideoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TinyVideoActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view has another type, naming the
    // field in the message.
    target.mRadioAlbum = Utils.findRequiredViewAsType(source, R.id.radio_album, "field 'mRadioAlbum'", RadioButton.class);
    target.mRadioRecord = Utils.findRequiredViewAsType(source, R.id.radio_record, "field 'mRadioRecord'", RadioButton.class);
    target.mLayoutRadiogroup = Utils.findRequiredViewAsType(source, R.id.layout_radiogroup, "field 'mLayoutRadiogroup'", RadioGroup.class);
    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", FrameLayout.class);
    target.mRadioLine = Utils.findRequiredViewAsType(source, R.id.radio_line, "field 'mRadioLine'", ImageView.class);
    target.mAlbumLine = Utils.findRequiredViewAsType(source, R.id.album_line, "field 'mAlbumLine'", ImageView.class);
    target.mIvAlbumNew = Utils.findRequiredViewAsType(source, R.id.iv_album_new, "field 'mIvAlbumNew'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one ends by clearing target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRadioAlbum = null;
    target.mRadioRecord = null;
    target.mLayoutRadiogroup = null;
    target.mLayoutContainer = null;
    target.mRadioLine = null;
    target.mAlbumLine = null;
    target.mIvAlbumNew = null;

    this.target = null;
  }
}
