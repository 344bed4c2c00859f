// Stand-in for the SuperSwipeRefreshLayout of the handmark PullToRefresh bundle: a platform SwipeRefreshLayout whose pull down calls the app's listener.
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    /** a(): refresh; a(boolean): past the refresh point or not; a(int): pulled distance. */
    public interface c {
        void a();

        void a(boolean enable);

        void a(int distance);
    }

    private c mListener;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.a();
                }
            }
        });
    }

    public void setOnPullRefreshListener(c listener) {
        mListener = listener;
    }

    /** Whether a refresh is running. */
    public boolean a() {
        return isRefreshing();
    }
}
