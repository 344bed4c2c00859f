/*
 * Connects one album grid cell's views to its ItemHeaderHolder and later disconnects them. The
 * constructor finds the four child views under the cell's root view and stores them in the
 * holder's fields. Each lookup is optional, so a field stays null when the layout lacks that id
 * instead of throwing. unbind clears every field and then drops the holder, so a second unbind
 * call throws IllegalStateException.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class AlbumFragment$LocalVideoAdapter$ItemHeaderHolder_ViewBinding<T extends AlbumFragment.LocalVideoAdapter.ItemHeaderHolder> implements Unbinder {
    protected T target;

    @UiThread
    public AlbumFragment$LocalVideoAdapter$ItemHeaderHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.iv_album = Utils.findOptionalViewAsType(source, R.id.iv_album, "field 'iv_album'", ImageView.class);
        target.iv_album_mask = Utils.findOptionalViewAsType(source, R.id.iv_album_mask, "field 'iv_album_mask'", ImageView.class);
        target.tv_duration = Utils.findOptionalViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
        target.rl_item = Utils.findOptionalViewAsType(source, R.id.rl_item, "field 'rl_item'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.iv_album = null;
        target.iv_album_mask = null;
        target.tv_duration = null;
        target.rl_item = null;

        this.target = null;
    }
}
