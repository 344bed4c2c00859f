package com.bokecc.dance.views.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Reports the visible item range on every scroll and calls onBottom whenever a scroll shows the
 * list's last item.
 */
public class OnRcvScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager.getItemCount() == 0) {
            return;
        }
        int firstVisibleItem = -1;
        int lastVisibleItem = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            int[] first = grid.findFirstVisibleItemPositions(null);
            int[] last = grid.findLastVisibleItemPositions(null);
            firstVisibleItem = first.length > 0 ? first[0] : -1;
            for (int i = 0; i < last.length; i++) {
                firstVisibleItem = Math.min(firstVisibleItem, first[i]);
                lastVisibleItem = Math.max(lastVisibleItem, last[i]);
            }
        }
        onScrolled(firstVisibleItem, lastVisibleItem);
        if (lastVisibleItem >= layoutManager.getItemCount() - 1) {
            onBottom();
        }
    }

    /**
     * The positions of the first and last items on screen after a scroll.
     */
    public void onScrolled(int firstVisibleItem, int lastVisibleItem) {
    }

    public void onBottom() {
    }
}
