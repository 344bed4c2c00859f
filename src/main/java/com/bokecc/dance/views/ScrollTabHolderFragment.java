package com.bokecc.dance.views;

import android.widget.AbsListView;

import com.bokecc.dance.fragment.BaseFragment;

/**
 * A tab page of a space. Its list's scrolling is passed on to the holding screen's ScrollCallback,
 * and the holder can ask it to line its list up with the header (adjustScroll).
 */
public abstract class ScrollTabHolderFragment extends BaseFragment implements ScrollCallback {
    protected ScrollCallback scrollCallback;

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    public void onHeaderScroll(boolean hide, int deltaY, int apbHeight) {
        if (scrollCallback != null) {
            scrollCallback.onHeaderScroll(hide, deltaY, apbHeight);
        }
    }

    @Override
    public void adjustScroll(int curTranslationY) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollY) {
        if (scrollCallback != null) {
            scrollCallback.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, scrollY);
        }
    }
}
