package com.bokecc.dance.views.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bokecc.dance.R;

/**
 * A RecyclerView whose first row is a header container: a zoomable picture under the user
 * profile header. Pulling the list down at its top stretches that picture.
 */
public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {
    private final FrameLayout headerContainer;
    private ImageView ivZoom;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        FrameLayout zoomLayout = new FrameLayout(context);
        ImageView zoomImage = new ImageView(context);
        zoomImage.setId(R.id.iv_zoom);
        zoomImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        zoomLayout.addView(zoomImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        zoomView = zoomLayout;
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_user_profile, headerContainer, false);
        headerContainer.addView(zoomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        headerContainer.addView(headerView);
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    public FrameLayout getHeaderContainer() {
        return headerContainer;
    }

    public void setAdapter(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        rootView.setLayoutManager(layoutManager);
        rootView.setAdapter(adapter);
    }

    public void setIv_zoom(ImageView ivZoom) {
        this.ivZoom = ivZoom;
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        headerHeight = layoutParams.height;
        headerContainer.setLayoutParams(new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height));
    }

    public void setHeaderSize(int width, int height) {
        headerHeight = height;
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !rootView.canScrollVertically(-1);
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        setHeight(headerContainer, headerHeight + newScrollValue);
        if (ivZoom != null && headerHeight > 0) {
            float scale = 1f + newScrollValue / (float) headerHeight;
            ivZoom.setScaleX(scale);
            ivZoom.setScaleY(scale);
        }
    }

    @Override
    protected void smoothScrollToTop() {
        setHeight(headerContainer, headerHeight);
        if (ivZoom != null) {
            ivZoom.setScaleX(1f);
            ivZoom.setScaleY(1f);
        }
    }
}
