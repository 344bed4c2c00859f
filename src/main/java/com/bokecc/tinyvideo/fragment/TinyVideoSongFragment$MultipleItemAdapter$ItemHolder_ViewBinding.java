/*
 * Looks up the eleven row views of the song list holder by resource id and stores them in the
 * holder's fields, then clears the same fields on unbind. The constructor must run once per holder
 * before any field is read, and unbind may run only once after it.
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

public class TinyVideoSongFragment$MultipleItemAdapter$ItemHolder_ViewBinding<T extends TinyVideoSongFragment.MultipleItemAdapter.ItemHolder> implements Unbinder {
    protected T target;

    @UiThread
    public TinyVideoSongFragment$MultipleItemAdapter$ItemHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each required lookup fails with an exception that names the field when the id is absent
        // from the row layout or the view has a different type.
        target.tv_song_title = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tv_song_title'", TextView.class);
        target.tv_bottom_view = Utils.findRequiredViewAsType(source, R.id.tv_bottom_view, "field 'tv_bottom_view'", TextView.class);
        target.tv_song_des = Utils.findRequiredViewAsType(source, R.id.tv_song_des, "field 'tv_song_des'", TextView.class);
        target.tv_paishe = Utils.findRequiredViewAsType(source, R.id.tv_paishe, "field 'tv_paishe'", TextView.class);
        target.tv_video_example = Utils.findRequiredViewAsType(source, R.id.tv_video_example, "field 'tv_video_example'", TextView.class);
        // v_middle is read as a plain View, so any view type with this id is accepted.
        target.v_middle = Utils.findRequiredView(source, R.id.v_middle, "field 'v_middle'");
        target.iv_prepare = Utils.findRequiredViewAsType(source, R.id.iv_prepare, "field 'iv_prepare'", ImageView.class);
        target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
        target.rl_item = Utils.findRequiredViewAsType(source, R.id.rl_item, "field 'rl_item'", RelativeLayout.class);
        target.iv_song_select = Utils.findRequiredViewAsType(source, R.id.iv_song_select, "field 'iv_song_select'", ImageView.class);
        target.tv_ok = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tv_ok'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, because the last step below clears
        // it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tv_song_title = null;
        target.tv_bottom_view = null;
        target.tv_song_des = null;
        target.tv_paishe = null;
        target.tv_video_example = null;
        target.v_middle = null;
        target.iv_prepare = null;
        target.iv_play = null;
        target.rl_item = null;
        target.iv_song_select = null;
        target.tv_ok = null;

        // Clearing target marks this binding as used up for the check above.
        this.target = null;
    }
}
