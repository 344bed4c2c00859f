/*
 * Callback contract with three hooks: header hide/show with distance and height, a translation
 * adjustment, and list scroll positions.
 */
package com.bokecc.dance.views;

import android.widget.AbsListView;

/**
 * 定义 滚动回调接口
 *
 */

public interface ScrollCallback {

    void onHeaderScroll(boolean hide, int deltaY, int apbHeight);

    void adjustScroll(int curTranslationY);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollY);
}
