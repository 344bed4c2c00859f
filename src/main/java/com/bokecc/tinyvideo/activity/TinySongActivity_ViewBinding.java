/*
 * Binds TinySongActivity's view fields to views found in a source view and wires three clickable
 * views to its handler methods. The constructor does all lookups and listener setup; unbind
 * reverses it and may run only once, since it clears the target reference it checks.
 */
package com.bokecc.tinyvideo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class TinySongActivity_ViewBinding<T extends TinySongActivity> implements Unbinder {
  protected T target;

  /**
   * Each clicked view is kept so unbind can remove its listener after the target field is cleared.
   */
  private View viewTvBack;

  private View viewTvPaishe;

  private View viewLlSearchSong;

  @UiThread
  public TinySongActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Optional lookups leave the field null when the layout lacks the id, so the activity must
    // null-check iv_play, tv_done, iv_mic, tv_mic, tv_mic_desc and rl_mic.
    target.iv_play = Utils.findOptionalViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.tv_done = Utils.findOptionalViewAsType(source, R.id.tv_done, "field 'tv_done'", TextView.class);
    // Required lookups throw when the id is missing; the description string names the field or
    // method in that error.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onbackClick'");
    target.tv_back = Utils.castView(view, R.id.tv_back, "field 'tv_back'", TextView.class);
    viewTvBack = view;
    // The debouncing listener drops further taps until the main thread re-enables it, so a double
    // tap runs onbackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onbackClick();
      }
    });
    target.iv_mic = Utils.findOptionalViewAsType(source, R.id.iv_mic, "field 'iv_mic'", ImageView.class);
    target.tv_mic = Utils.findOptionalViewAsType(source, R.id.tv_mic, "field 'tv_mic'", TextView.class);
    target.tv_mic_desc = Utils.findOptionalViewAsType(source, R.id.tv_mic_desc, "field 'tv_mic_desc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_paishe, "field 'tv_paishe' and method 'onRecordMic'");
    target.tv_paishe = Utils.castView(view, R.id.tv_paishe, "field 'tv_paishe'", TextView.class);
    viewTvPaishe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecordMic();
      }
    });
    target.rl_mic = Utils.findOptionalViewAsType(source, R.id.rl_mic, "field 'rl_mic'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_search_song, "method 'onSearchClick'");
    target.mSearchSong = Utils.castView(view, R.id.ll_search_song, "field 'mSearchSong'", LinearLayout.class);
    viewLlSearchSong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClick();
      }
    });
    target.mIvGenre = Utils.findRequiredViewAsType(source, R.id.iv_genre, "field 'mIvGenre'", ImageView.class);
    target.mLayoutTinySong = Utils.findRequiredViewAsType(source, R.id.layout_tiny_song, "field 'mLayoutTinySong'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_play = null;
    target.tv_done = null;
    target.tv_back = null;
    target.iv_mic = null;
    target.tv_mic = null;
    target.tv_mic_desc = null;
    target.tv_paishe = null;
    target.rl_mic = null;
    target.mSearchSong = null;
    target.mIvGenre = null;
    target.mLayoutTinySong = null;

    // Listeners are detached so the views no longer hold the anonymous listeners that reference
    // the activity.
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewTvPaishe.setOnClickListener(null);
    viewTvPaishe = null;
    viewLlSearchSong.setOnClickListener(null);
    viewLlSearchSong = null;

    this.target = null;
  }
}
