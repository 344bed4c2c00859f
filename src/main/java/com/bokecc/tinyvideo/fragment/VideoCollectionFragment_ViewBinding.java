package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;

public class VideoCollectionFragment_ViewBinding<T extends VideoCollectionFragment> implements Unbinder {
  protected T target;

  private View tvBackView;

  @UiThread
  public VideoCollectionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_attention, "field 'mRecyclerView'", RecyclerView.class);
    target.mllEmptyView = Utils.findRequiredViewAsType(source, R.id.ll_empty_view, "field 'mllEmptyView'", LinearLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'mSwipeRefreshLayout'", SmartPullableLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onClick'");
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.mRecyclerView = null;
    target.mllEmptyView = null;
    target.mSwipeRefreshLayout = null;
    target.progressBar = null;

    tvBackView.setOnClickListener(null);
    tvBackView = null;

    this.target = null;
  }
}
