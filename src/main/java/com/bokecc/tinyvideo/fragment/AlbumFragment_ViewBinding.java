/*
 * Connects AlbumFragment's fields to the views in its inflated layout and clears them again. Nine
 * of the ten lookups are required, so a layout missing any of those ids makes the constructor
 * throw. The grid lookup is optional and leaves mGvAlbum null when its id is absent. unbind clears
 * every field and then drops the fragment reference, which makes a second call throw
 * IllegalStateException. The fragment must be unbound before its views are used again after
 * unbinding, because every field is null from then on.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class AlbumFragment_ViewBinding<T extends AlbumFragment> implements Unbinder {
    protected T target;

    @UiThread
    public AlbumFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvFinish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'mTvFinish'", TextView.class);
        target.mTvNewMedia = Utils.findRequiredViewAsType(source, R.id.tv_new_media, "field 'mTvNewMedia'", TextView.class);
        target.mLayoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'mLayoutTitle'", RelativeLayout.class);
        target.mRlPreView = Utils.findRequiredViewAsType(source, R.id.rl_preview, "field 'mRlPreView'", RelativeLayout.class);
        // Optional lookup: with no gv_album in the layout, mGvAlbum stays null, and initAdapter's
        // setAdapter call would then fail.
        target.mGvAlbum = Utils.findOptionalViewAsType(source, R.id.gv_album, "field 'mGvAlbum'", GridView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoView.class);
        target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'mLayoutRoot'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end of this method, so this check rejects any repeat call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mIvBack = null;
        target.mTvEmpty = null;
        target.mTvTitle = null;
        target.mTvFinish = null;
        target.mTvNewMedia = null;
        target.mLayoutTitle = null;
        target.mRlPreView = null;
        target.mGvAlbum = null;
        target.mVideoView = null;
        target.mLayoutRoot = null;

        this.target = null;
    }
}
