/*
 * Connects each view id in the activity's layout to the matching field of a TeamDetailActivity:
 * the constructor looks each one up in the source view and casts it, and unbind sets the same
 * fields back to null. unbind works once; a second call throws because the target reference is
 * cleared at its end.
 */
package com.bokecc.dance.activity.team;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.R;

public class TeamDetailActivity_ViewBinding<T extends TeamDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TeamDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name is used in that error message.
    target.ivback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'ivback'", ImageView.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, com.ixdatia.libijk.R.id.title, "field 'title'", TextView.class);
    target.tvfinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'tvfinish'", TextView.class);
    target.ivfinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'ivfinish'", ImageView.class);
    target.tvMessageNew = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_message_new, "field 'tvMessageNew'", TextView.class);
    target.headerPublic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header_public, "field 'headerPublic'", RelativeLayout.class);
    target.header = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header, "field 'header'", RelativeLayout.class);
    target.ivLine = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_bottom_line, "field 'ivLine'", ImageView.class);
    // vLineBottom is held as a plain View, so no cast is needed.
    target.vLineBottom = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_line_bottom, "field 'vLineBottom'");
    target.tvInviteMember = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_invite_member, "field 'tvInviteMember'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Afterwards the activity's callbacks see null views; the loadFeed and loadMyTeam replies
    // check recyclerView for this.
    target.ivback = null;
    target.tvBack = null;
    target.title = null;
    target.tvfinish = null;
    target.ivfinish = null;
    target.tvMessageNew = null;
    target.headerPublic = null;
    target.header = null;
    target.ivLine = null;
    target.vLineBottom = null;
    target.tvInviteMember = null;
    target.recyclerView = null;

    this.target = null;
  }
}
