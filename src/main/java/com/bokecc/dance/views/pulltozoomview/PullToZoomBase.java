package com.bokecc.dance.views.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a scrolling root view; pulling down while the root is at its top stretches the zoom
 * header, and letting go shrinks it back and tells the listener the pull ended.
 */
public abstract class PullToZoomBase<T extends View> extends FrameLayout {
    protected T rootView;
    protected View headerView;
    protected View zoomView;
    protected int headerHeight;
    private boolean zoomEnabled = true;
    private boolean parallax = true;
    private boolean hideHeader;
    private boolean zooming;
    private float lastY;
    private float startY;
    private OnPullZoomListener onPullZoomListener;

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = createRootView(context, attrs);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract void pullHeaderToZoom(int newScrollValue);

    protected abstract void smoothScrollToTop();

    public T getPullRootView() {
        return rootView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getZoomView() {
        return zoomView;
    }

    public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
        this.onPullZoomListener = onPullZoomListener;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public boolean isParallax() {
        return parallax;
    }

    public void setHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
        if (headerView != null) {
            headerView.setVisibility(hideHeader ? GONE : VISIBLE);
        }
    }

    public boolean isHideHeader() {
        return hideHeader;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!zoomEnabled || hideHeader) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = lastY = event.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - lastY > 0 && isReadyForPullStart()) {
                    zooming = true;
                }
                lastY = event.getY();
                break;
            default:
                break;
        }
        return zooming;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || hideHeader) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (zooming) {
                    int pulled = (int) Math.max(0, (event.getY() - startY) / 2);
                    pullHeaderToZoom(pulled);
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZooming(pulled);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    smoothScrollToTop();
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZoomEnd();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    protected void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public interface OnPullZoomListener {
        void onPullZooming(int newScrollValue);

        void onPullZoomEnd();
    }
}
