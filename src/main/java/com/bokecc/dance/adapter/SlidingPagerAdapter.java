/*
 * Supplies the fragments for a profile view pager. Position 0 is a ProfileVideoFragment and
 * position 1 a ProfileFavFragment, each created on first request and kept in the fragments array.
 * The page count and titles come from the PageAdapterTab enum, and if scrollTabHolder is non-null
 * it is attached to each fragment handed out.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.bokecc.dance.fragment.ProfileFavFragment;
import com.bokecc.dance.fragment.ProfileVideoFragment;
import com.bokecc.dance.views.ScrollCallback;
import com.bokecc.dance.views.ScrollTabHolderFragment;

public class SlidingPagerAdapter extends FragmentPagerAdapter {

    protected Context context;

    public ScrollTabHolderFragment[] fragments;

    private SparseArrayCompat<ScrollCallback> fragmentCache = new SparseArrayCompat<ScrollCallback>();
    private ScrollCallback scrollTabHolder;

    private ProfileVideoFragment videoFragment;
    private ProfileFavFragment favFragment;

    protected SlidingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragmentAt(position);
    }

    public ScrollTabHolderFragment getFragmentAt(int position) {
        // fragments must already be assigned with room for every page, because this method only
        // fills its empty slots. For positions other than 0 and 1 it returns the existing array
        // entry.
        ScrollTabHolderFragment fragment = fragments[position];
        if (position == 0) {
            if (fragment == null){
                fragments[position] = fragment = videoFragment = ProfileVideoFragment.newInstance();
            }else{
                videoFragment = (ProfileVideoFragment) fragment;
            }
        }
        if (position == 1) {
            if (fragment == null){
                fragments[position] = fragment = favFragment = ProfileFavFragment.newInstance();
            }else {
                favFragment = (ProfileFavFragment) fragment;
            }
        }
        // Every fragment returned is also recorded in fragmentCache under its position.
        fragmentCache.put(position, fragment);
        if (scrollTabHolder != null) {
            fragment.setScrollCallback(scrollTabHolder);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PageAdapterTab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageAdapterTab existedTab = PageAdapterTab.fromTabIndex(position);
        int res = existedTab != null ? existedTab.resId : 0;
        // Falls back to an empty title when no tab matches the position or the tab's resource id
        // is 0.
        return res != 0 ? context.getText(res) : "";
    }
}
