/*
 * Serves a ViewPager with DancePlayTinyFragment pages built from a list of DanceTinyPagerData.
 * Fragments are cached by position string under weak references, so a live fragment is reused
 * until it is garbage collected. getItem always pushes the current item into the fragment, whether
 * it was reused or new. getItemPosition returns POSITION_NONE, so after setDataList plus
 * notifyDataSetChanged every page is rebuilt. getCachedFragment lets callers reach the fragment
 * for a position without creating one.
 */
package com.bokecc.dance.player.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.models.DanceTinyPagerData;
import com.bokecc.dance.player.DancePlayTinyFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DanceTinyPagerAdapter extends FragmentStatePagerAdapter {


    private List<DanceTinyPagerData> dataList = new ArrayList<>();
    private Activity activity;

    /**
     * Keys are positions turned into strings, e.g. "3". Weak references let the framework's
     * destroyed fragments be collected instead of being pinned here.
     */
    private Map<String, WeakReference<Fragment>> fragmentCache;


    public DanceTinyPagerAdapter(FragmentManager fm, Activity act, List<DanceTinyPagerData> data) {
        super(fm);
        this.activity = act;
        fragmentCache = new HashMap<String, WeakReference<Fragment>>();
        dataList = data;

    }

    /**
     * Only swaps the list reference; the pager sees the new list after notifyDataSetChanged.
     */
    public void setDataList(List<DanceTinyPagerData> dataList) {
        this.dataList = dataList;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (dataList != null) {
            // A position at or past the count reads the item before it: with 5 items, position 5
            // reads index 4.
            DanceTinyPagerData item=dataList.get(position >= getCount() ? position - 1 : position);
            WeakReference<Fragment> weakReference =
                    fragmentCache.get(position + "");
            if (weakReference != null) {
                fragment = weakReference.get();
            }
            if (fragment == null) {
                // The new fragment receives its position as a string, matching the cache key.
                fragment = DancePlayTinyFragment.newInstance(activity, position+"");
                fragmentCache.put(position + "", new WeakReference<Fragment>(fragment));
            }
            ((DancePlayTinyFragment) fragment).setData(item);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged drops and re-creates all pages
        // rather than keeping stale ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
       return dataList == null ? 0 : dataList.size() ;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException thrown by the superclass's finishUpdate is logged and swallowed,
        // so the pager update carries on.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            LogUtils.a("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }


    /**
     * Returns the fragment last created for this position if it is still alive, and null if none
     * was made or it has been collected.
     */
    public Fragment getCachedFragment(int position) {
        Fragment fragment = null;
        // Returns null when the cache is empty or holds no entry keyed by the position.
        if (null == fragmentCache || fragmentCache.size() == 0
                || !fragmentCache.containsKey(position + "")) {
            return fragment;
        }
        WeakReference<Fragment> weakReference =
                fragmentCache.get(position + "");
        if (weakReference != null) {
            fragment = weakReference.get();
        }
        return fragment;
    }
}
