/*
 * Connects TeamRegisterActivity's view fields to the views under a given root and clears them
 * again, following ButterKnife's Unbinder contract.
 */
package com.bokecc.dance.activity.team;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class TeamRegisterActivity_ViewBinding<T extends TeamRegisterActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TeamRegisterActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Unqualified R is the tinyvideo R imported above, so tv_back comes from that module while the
    // other ids name their own R classes. Each lookup throws an exception naming the field if the
    // view is missing or has another type.
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, com.ixdatia.libijk.R.id.title, "field 'mTitle'", TextView.class);
    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.listView_follow, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.mTvOpen = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_open, "field 'mTvOpen'", TextView.class);
    target.ll_no_location = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_no_location, "field 'll_no_location'", LinearLayout.class);
    target.mLlEmptyNearby = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_empty_nearby, "field 'mLlEmptyNearby'", LinearLayout.class);
    target.mTvSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_search, "field 'mTvSearch'", TextView.class);
    target.mBtnRegister = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.btn_register, "field 'mBtnRegister'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the activity's references to its views, so activity code running
    // after unbind sees null in them.
    target.mTvBack = null;
    target.mTitle = null;
    target.mPullToRefreshListView = null;
    target.mTvOpen = null;
    target.ll_no_location = null;
    target.mLlEmptyNearby = null;
    target.mTvSearch = null;
    target.mBtnRegister = null;

    this.target = null;
  }
}
