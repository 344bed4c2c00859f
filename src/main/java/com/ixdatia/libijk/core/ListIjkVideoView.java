package com.ixdatia.libijk.core;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view of a list item: it gives its player up when the item leaves the window.
 */
public class ListIjkVideoView extends IjkVideoView {

    public ListIjkVideoView(Context context) {
        super(context);
    }

    public ListIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        release(true);
        super.onDetachedFromWindow();
    }
}
