// Stand-in for the TdSwipeRefreshLayout of the handmark PullToRefresh bundle: the SuperSwipeRefreshLayout stand-in.
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.util.AttributeSet;

public class TdSwipeRefreshLayout extends SuperSwipeRefreshLayout {

    public TdSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TdSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
