/*
 * Item decoration that sets spacing offsets for items in a RecyclerView grid, with a separate
 * SpacingConfig per view type. getItemOffsets finds the item's config, reads span index, span
 * size, span count and orientation from a GridLayoutManager or StaggeredGridLayoutManager (any
 * other manager is treated as one vertical column), then decides whether the item sits on the
 * first or last line of its own type's block. Cross-axis spacing is split between neighbours so
 * each gap adds up to the configured value, while main-axis size is added after each line and at
 * block edges only when firstEdge is set.
 */
package com.bokecc.dance.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {


    /**
     * Keyed by view type; a type without an entry gets no offsets.
     */
    private SparseArray<SpacingConfig> spacingMap;
    /**
     * When true, adapter position 0 gets no offset and the rest are shifted down by one, so
     * spacing is computed as if item 0 sat outside the grid.
     */
    private boolean includeEdges = false;

    public static class SpacingConfig {
        private int spacing;
        private int size;
        /**
         * In vertical lists, true also gives the outer left and right edges a full spacing; false
         * puts spacing only between columns.
         */
        private boolean horizontal;
        /**
         * In vertical lists, true adds size above a block's first line and below its last; false
         * leaves those outer edges at zero.
         */
        private boolean firstEdge;

        /**
         * 生成分割线的配置
         *
         * @param size     分割线高度
         * @param spacing  分割线padding
         * @param order    是否水平优先
         * @param position 分割线位置
         */
        public SpacingConfig(int size, int spacing, boolean order, boolean position) {
            this.spacing = spacing;
            this.size = size;
            this.horizontal = order;
            this.firstEdge = position;
        }

        public int getSize() {
            return size;
        }

        public int getSpacing() {
            return spacing;
        }

        public boolean isFirstEdge() {
            return firstEdge;
        }

        public boolean isHorizontal() {
            return horizontal;
        }
    }

    /**
     * @param spacingMap   每种不同viewType的间隔尺寸
     * @param includeEdges 决策是否前后包含edge
     */
    public GridSpacingDecoration(SparseArray<SpacingConfig> spacingMap, boolean includeEdges) {
        this.spacingMap = spacingMap;
        this.includeEdges = includeEdges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        RecyclerView.Adapter adapter = parent.getAdapter();
        int viewType = adapter.getItemViewType(position);

        if (null == spacingMap) {
            return;
        }

        SpacingConfig spacingConfig = spacingMap.get(viewType);
        if (null == spacingConfig) {
            return;
        }

        if (includeEdges) {
            if (position == 0) {
                return;
            }
            position = position - 1;
        }

        int column = 0;
        int spanCount = 1;
        int spanSize = 1;
        int orientation = OrientationHelper.VERTICAL;

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            column = layoutParams.getSpanIndex();
            spanSize = layoutParams.getSpanSize();
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            column = layoutParams.getSpanIndex();
            spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            spanSize = layoutParams.isFullSpan() ? spanCount : 1;
            orientation = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getOrientation();
        }

        // 寻找横向和纵向前后各自最近的一个item单元
        int prePosition = position > 0 ? position - 1 : -1;
        int nextPosition = position < adapter.getItemCount() - 1 ? position + 1 : -1;
        // preLine is the last item of the previous row and nextLine the first of the next,
        // assuming each earlier item in the row spans one column; with 3 spans, position 4 in
        // column 1 gives 2 and 6.
        int preLine = position > column ? position - (column + 1) : -1;
        int nextLine = position < adapter.getItemCount() - (spanCount - column) ? position + (spanCount - column) : -1;

        // 加上和前后item类型比较
        boolean isFirstLine = position == 0 || prePosition == -1 || viewType != adapter.getItemViewType(prePosition)
                || preLine == -1 || viewType != adapter.getItemViewType(preLine);
        // An item counts as first or last line when a neighbour is missing or has another view
        // type, so each run of one type gets its own edges; isFirstLine checks the previous item
        // and previous row the same way.
        boolean isLastLine = position == adapter.getItemCount() - 1 || nextPosition == -1
                || viewType != adapter.getItemViewType(nextPosition) || nextLine == -1
                || viewType != adapter.getItemViewType(nextLine);

        int left;
        int top;
        int right;
        int bottom;

        if (orientation == OrientationHelper.VERTICAL) { //纵向的瀑布流
            if (spacingConfig.isHorizontal()) {
                // Example with spacing 30 and 3 spans: columns 0, 1, 2 get left/right 30/10,
                // 20/20, 10/30, so inner gaps and outer edges are all 30.
                left = spacingConfig.getSpacing() * (spanCount - column) / spanCount;
                right = spacingConfig.getSpacing() * (spanSize - 1 + column + 1) / spanCount;
            } else {
                // Same example without edges: 0/20, 10/10, 20/0, giving 30 between columns and
                // nothing at the sides.
                left = spacingConfig.getSpacing() * column / spanCount;
                right = spacingConfig.getSpacing() * (spanCount - (column + spanSize - 1) - 1) / spanCount;
            }
            top = isFirstLine ? (spacingConfig.isFirstEdge() ? spacingConfig.getSize() : 0) : 0;
            // Every line but the last gets size below it, so rows of one type are separated by
            // exactly size.
            bottom = isLastLine ? (spacingConfig.isFirstEdge() ? spacingConfig.getSize() : 0) : spacingConfig.getSize();
        } else {
            // Horizontal lists swap the axes: size is split across rows using firstEdge, and
            // spacing goes between columns using horizontal.
            if (spacingConfig.isFirstEdge()) {
                top = spacingConfig.getSize() * (spanCount - column) / spanCount;
                bottom = spacingConfig.getSize() * (spanSize - 1 + column + 1) / spanCount;
            } else {
                top = spacingConfig.getSize() * column / spanCount;
                bottom = spacingConfig.getSize() * (spanCount - (column + spanSize - 1) - 1) / spanCount;
            }
            left = isFirstLine ? (spacingConfig.isHorizontal() ? spacingConfig.getSpacing() : 0) : 0;
            right = isLastLine ? (spacingConfig.isHorizontal() ? spacingConfig.getSpacing() : 0) : spacingConfig.getSpacing();
        }

        outRect.set(left, top, right, bottom);
    }

}
