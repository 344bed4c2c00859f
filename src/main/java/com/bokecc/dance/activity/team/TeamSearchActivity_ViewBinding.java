/*
 * Connects TeamSearchActivity's view fields to the views under a given root and clears them on
 * unbind, following ButterKnife's Unbinder contract.
 */
package com.bokecc.dance.activity.team;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.tinyvideo.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class TeamSearchActivity_ViewBinding<T extends TeamSearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TeamSearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Unqualified R is the tinyvideo R, so ivback, tv_back and ivfinish come from it, title from
    // the libijk R and the rest from the dance R. A missing or wrongly typed view throws an
    // exception naming the field.
    target.mIvback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvback'", ImageView.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, com.ixdatia.libijk.R.id.title, "field 'mTitle'", TextView.class);
    target.mIvfinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvfinish'", ImageView.class);
    target.mEtTeamSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.et_team_search, "field 'mEtTeamSearch'", ClearableEditText.class);
    target.mTvTeamSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_team_search, "field 'mTvTeamSearch'", TextView.class);
    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.listView_follow, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, since the first call clears target last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is nulled here, so the activity no longer holds its views
    // after unbinding.
    target.mIvback = null;
    target.mTvBack = null;
    target.mTitle = null;
    target.mIvfinish = null;
    target.mEtTeamSearch = null;
    target.mTvTeamSearch = null;
    target.mPullToRefreshListView = null;
    target.mEmptyView = null;

    this.target = null;
  }
}
