// Stand-in for the SmartPullableLayout of the handmark PullToRefresh bundle: a platform SwipeRefreshLayout whose pull down calls the app's listener; b() ends the refresh.
package com.handmark.pulltorefresh.library.smartpull;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SmartPullableLayout extends SwipeRefreshLayout {

    /** a(): pulled down to refresh; b(): pulled up to load more. */
    public interface c {
        void a();

        void b();
    }

    private c mListener;
    private boolean mPullUpEnabled = true;

    public SmartPullableLayout(Context context) {
        this(context, null);
    }

    public SmartPullableLayout(Context context, AttributeSet attrs) {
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

    public void setOnPullListener(c listener) {
        mListener = listener;
    }

    public void setPullUpEnabled(boolean enabled) {
        mPullUpEnabled = enabled;
    }

    /** Ends the refresh. */
    public void b() {
        setRefreshing(false);
    }
}
