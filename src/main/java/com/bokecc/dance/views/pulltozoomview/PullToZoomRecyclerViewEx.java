package com.bokecc.dance.views.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bokecc.dance.R;

/**
 * A RecyclerView under a header container: a zoomable picture under the user profile header,
 * kept above the list's first row and scrolled with it. Pulling the list down at its top
 * stretches that picture.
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
        RelativeLayout zoomLayout = new RelativeLayout(context);
        ImageView zoomImage = new ImageView(context);
        zoomImage.setId(R.id.iv_zoom);
        zoomImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        zoomLayout.addView(zoomImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        zoomView = zoomLayout;
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_zoom, headerContainer, false);
        headerContainer.addView(zoomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        headerContainer.addView(headerView);
        addView(headerContainer);
        rootView.setClipToPadding(false);
        rootView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                headerContainer.setTranslationY(headerContainer.getTranslationY() - dy);
            }
        });
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    public void setAdapter(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        rootView.setLayoutManager(layoutManager);
        rootView.setAdapter(adapter);
    }

    public void setIv_zoom(ImageView ivZoom) {
        this.ivZoom = ivZoom;
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        setHeaderSize(layoutParams.width, layoutParams.height);
    }

    public void setHeaderSize(int width, int height) {
        headerHeight = height;
        headerContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        rootView.setPadding(0, height, 0, 0);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !rootView.canScrollVertically(-1);
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        setHeight(headerContainer, headerHeight + newScrollValue);
        rootView.setPadding(0, headerHeight + newScrollValue, 0, 0);
        if (ivZoom != null && headerHeight > 0) {
            float scale = 1f + newScrollValue / (float) headerHeight;
            ivZoom.setScaleX(scale);
            ivZoom.setScaleY(scale);
        }
    }

    @Override
    protected void smoothScrollToTop() {
        setHeight(headerContainer, headerHeight);
        rootView.setPadding(0, headerHeight, 0, 0);
        if (ivZoom != null) {
            ivZoom.setScaleX(1f);
            ivZoom.setScaleY(1f);
        }
    }
}
