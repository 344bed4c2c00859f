/*
 * Pages tab content by song: each page is a TinyVideoSongFragment created on demand, with the
 * song's id under "type" and the current album flag under "isablum". The tab strip reads each
 * song's name and its default and checked pictures from the same list. The pager's primary page is
 * remembered so callers can reach the visible fragment.
 */
package com.bokecc.tinyvideo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.tinyvideo.fragment.TinyVideoSongFragment;
import com.ixdatia.datasdk.model.TinySong;

import java.util.ArrayList;

public class TinySongAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabPicProvider {

    /**
     * Positions index straight into this list, so its order decides the tab order.
     */
    private ArrayList<TinySong> songs;

    public TinySongAdapter(FragmentManager fm, ArrayList<TinySong> songs) {
        super(fm);
        this.songs = songs;
    }

    TinyVideoSongFragment currentFragment;

    /**
     * Only read when a fragment is created, so set it before the pager requests pages; fragments
     * already built keep the value they were given.
     */
    public void setIsAlbum(String isAlbum){
        this.isAlbum = isAlbum;
    }

    private String isAlbum = "0";

    @Override
    public CharSequence getPageTitle(int position) {
        return songs.get(position).getName();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("TinySongAdapter", "getItem: position--" + position + "--type--" + songs.get(position).getId() );
        TinyVideoSongFragment fragment = TinyVideoSongFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("type", songs.get(position).getId());
        bundle.putString("isablum", isAlbum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public String getDefaultPic(int position) {
        return songs.get(position).getDefault_pic();
    }

    @Override
    public String getCheckedPic(int position) {
        return songs.get(position).getChecked_pic();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this as the visible page changes, so getCurrentFragment returns null
        // until the first call.
        currentFragment = (TinyVideoSongFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public TinyVideoSongFragment getCurrentFragment(){
        return currentFragment;
    }
}
