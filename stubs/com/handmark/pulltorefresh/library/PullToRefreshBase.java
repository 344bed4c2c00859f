// Stand-in for the handmark PullToRefresh library's base view: a platform SwipeRefreshLayout around the refreshable view; pulling down calls the app's listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final SwipeRefreshLayout mSwipe;
    private final T mRefreshableView;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView = createRefreshableView(context, attrs);
        mSwipe = new SwipeRefreshLayout(context);
        mSwipe.addView(mRefreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh(PullToRefreshBase.this);
                } else if (mListener2 != null) {
                    mListener2.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mSwipe.setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
    }

    /** Shows the refreshing state, without calling the listener. */
    public void setRefreshing() {
        mSwipe.setRefreshing(true);
    }

    public void onRefreshComplete() {
        mSwipe.setRefreshing(false);
    }

    /** onRefreshComplete under its shrunk name. */
    public void j() {
        onRefreshComplete();
    }

    /** setRefreshing under its shrunk name. */
    public void k() {
        setRefreshing();
    }

    /** An empty view is shown over the refreshable view while its adapter is empty. */
    protected void addEmptyView(View emptyView) {
        if (emptyView.getParent() == null) {
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
