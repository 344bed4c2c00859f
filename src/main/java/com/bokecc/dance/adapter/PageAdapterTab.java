package com.bokecc.dance.adapter;

import com.bokecc.dance.R;

/**
 * The pages of a space's tab pager, in tab order, with their titles.
 */
public enum PageAdapterTab {
    VIDEO(0, R.string.profile_tab_video),
    FAV(1, R.string.profile_tab_fav);

    public final int tabIndex;
    public final int resId;

    PageAdapterTab(int tabIndex, int resId) {
        this.tabIndex = tabIndex;
        this.resId = resId;
    }

    public static PageAdapterTab fromTabIndex(int tabIndex) {
        for (PageAdapterTab tab : values()) {
            if (tab.tabIndex == tabIndex) {
                return tab;
            }
        }
        return null;
    }
}
