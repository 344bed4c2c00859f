/*
 * Binds the editor screen's title bar, four radio tabs, content container and tip text from a root
 * view onto fields of a TinyVideoEditorActivity, following the Butter Knife Unbinder contract. The
 * constructor resolves every view eagerly and routes clicks on the back and finish labels to the
 * activity's single onClick method. The activity is expected to call unbind once when its views go
 * away; it nulls the fields and detaches both click listeners.
 */
package com.bokecc.tinyvideo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class TinyVideoEditorActivity_ViewBinding<T extends TinyVideoEditorActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener it installs; the activity's own field is
   * nulled before that happens.
   */
  private View tvBackView;

  private View tvFinishView;

  /**
   * Must run on the UI thread after the layout is inflated. Each required lookup throws if the id
   * is absent or the view is not of the given class, so a layout missing any of these views fails
   * here.
   */
  @UiThread
  public TinyVideoEditorActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The same View is used both for the typed field and for the listener, so one lookup serves
    // both purposes.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onClick'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    tvBackView = view;
    // The debouncing listener drops a click that arrives before its reset, so a double tap on back
    // triggers onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_finish, "field 'mTvFinish' and method 'onClick'");
    target.mTvFinish = Utils.castView(view, R.id.tv_finish, "field 'mTvFinish'", TextView.class);
    tvFinishView = view;
    // Finish shares the same onClick as back, so the activity must tell them apart by the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLayoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'mLayoutTitle'", RelativeLayout.class);
    target.mRadioCover = Utils.findRequiredViewAsType(source, R.id.radio_cover, "field 'mRadioCover'", RadioButton.class);
    target.mRadioMusic = Utils.findRequiredViewAsType(source, R.id.radio_music, "field 'mRadioMusic'", RadioButton.class);
    target.mRadioFilter = Utils.findRequiredViewAsType(source, R.id.radio_filter, "field 'mRadioFilter'", RadioButton.class);
    target.mRadioEffect = Utils.findRequiredViewAsType(source, R.id.radio_effect, "field 'mRadioEffect'", RadioButton.class);
    target.mLayoutRadiogroup = Utils.findRequiredViewAsType(source, R.id.layout_radiogroup, "field 'mLayoutRadiogroup'", RadioGroup.class);
    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", FrameLayout.class);
    target.mTvEditTips = Utils.findRequiredViewAsType(source, R.id.tv_edit_tips, "field 'mTvEditTips'", TextView.class);
  }

  /**
   * Callable only once per binding; subclasses overriding it must call through.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The null check comes first, so a repeated call fails with a clear message instead of a
    // NullPointerException on the cleared tvBackView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mTvBack = null;
    target.mTvTitle = null;
    target.mTvFinish = null;
    target.mLayoutTitle = null;
    target.mRadioCover = null;
    target.mRadioMusic = null;
    target.mRadioFilter = null;
    target.mRadioEffect = null;
    target.mLayoutRadiogroup = null;
    target.mLayoutContainer = null;
    target.mTvEditTips = null;

    // Removing the listeners drops the anonymous classes that hold a reference to the activity.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvFinishView.setOnClickListener(null);
    tvFinishView = null;

    this.target = null;
  }
}
