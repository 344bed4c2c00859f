/*
 * Connects MusicMissActivity's view fields to its layout. The constructor finds each view by id
 * under the given root and assigns it to the target, and unbind clears them again.
 * ButterKnife.bind(this) in the activity reaches this class by its name, so the field names and
 * ids here must match the activity's @BindView declarations. The binding holds the activity as
 * target until unbind runs.
 */
package com.bokecc.dance.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class MusicMissActivity_ViewBinding<T extends MusicMissActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MusicMissActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvback'", ImageView.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, com.ixdatia.libijk.R.id.title, "field 'mTitle'", TextView.class);
    target.mTvfinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'mTvfinish'", TextView.class);
    target.mIvfinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvfinish'", ImageView.class);
    target.mHeaderPublic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header_public, "field 'mHeaderPublic'", LinearLayout.class);
    target.mHeader = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header, "field 'mHeader'", RelativeLayout.class);
    target.mTvMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_music_name, "field 'mTvMusicName'", TextView.class);
    target.mEdtMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edtMusicName, "field 'mEdtMusicName'", EditText.class);
    target.mLlMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_music_name, "field 'mLlMusicName'", LinearLayout.class);
    target.mLine = Utils.findRequiredView(source, com.bokecc.dance.R.id.line, "field 'mLine'");
    target.mEdtMusicAuthor = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edtMusicAuthor, "field 'mEdtMusicAuthor'", EditText.class);
    target.mLlMusicAuthor = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_music_author, "field 'mLlMusicAuthor'", LinearLayout.class);
    target.mTvSubmit = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvSubmit, "field 'mTvSubmit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvback = null;
    target.mTvBack = null;
    target.mTitle = null;
    target.mTvfinish = null;
    target.mIvfinish = null;
    target.mHeaderPublic = null;
    target.mHeader = null;
    target.mTvMusicName = null;
    target.mEdtMusicName = null;
    target.mLlMusicName = null;
    target.mLine = null;
    target.mEdtMusicAuthor = null;
    target.mLlMusicAuthor = null;
    target.mTvSubmit = null;

    // Clearing target is what marks the binding as released for the check at the top of unbind.
    this.target = null;
  }
}
