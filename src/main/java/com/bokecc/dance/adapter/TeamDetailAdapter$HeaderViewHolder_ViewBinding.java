/*
 * Finds each header view of TeamDetailAdapter.HeaderViewHolder by resource id in the inflated
 * header_team_detail layout and stores it in the holder's matching field. unbind later clears
 * those same fields. ButterKnife.bind(this, itemView) in the holder's constructor builds this
 * object. initListeners runs right after that call and relies on every field already being set.
 */
package com.bokecc.dance.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class TeamDetailAdapter$HeaderViewHolder_ViewBinding<T extends TeamDetailAdapter.HeaderViewHolder> implements Unbinder {
    /**
     * Set to null by unbind, which also uses null as its "already cleared" marker.
     */
    protected T target;

    /**
     * Each lookup throws if source has no view with that id or the view is not of the named class.
     * The quoted field name goes into that error message, so the header layout must keep all
     * fourteen ids with these view types.
     */
    @UiThread
    public TeamDetailAdapter$HeaderViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.ivTeamHeader = Utils.findRequiredViewAsType(source, R.id.iv_team_header, "field 'ivTeamHeader'", ImageView.class);
        target.tvSigned = Utils.findRequiredViewAsType(source, R.id.tv_signed, "field 'tvSigned'", TextView.class);
        target.tvTeamTitle = Utils.findRequiredViewAsType(source, R.id.tv_team_title, "field 'tvTeamTitle'", TextView.class);
        target.tvTeamLocation = Utils.findRequiredViewAsType(source, R.id.tv_team_location, "field 'tvTeamLocation'", TextView.class);
        target.tvTeamLiveness = Utils.findRequiredViewAsType(source, R.id.tv_team_liveness, "field 'tvTeamLiveness'", TextView.class);
        target.tvTeamRanking = Utils.findRequiredViewAsType(source, R.id.tv_team_ranking, "field 'tvTeamRanking'", TextView.class);
        target.flTeamRanking = Utils.findRequiredViewAsType(source, R.id.fl_team_ranking, "field 'flTeamRanking'", FrameLayout.class);
        target.ivTeamRankingMore = Utils.findRequiredViewAsType(source, R.id.iv_team_ranking_more, "field 'ivTeamRankingMore'", ImageView.class);
        target.tvTeamMember = Utils.findRequiredViewAsType(source, R.id.tv_team_member, "field 'tvTeamMember'", TextView.class);
        target.ivTeamMemberMore = Utils.findRequiredViewAsType(source, R.id.iv_team_member_more, "field 'ivTeamMemberMore'", ImageView.class);
        target.llTeamMembers = Utils.findRequiredViewAsType(source, R.id.ll_team_members, "field 'llTeamMembers'", LinearLayout.class);
        // rvTeamMembers must really be a RecyclerView, because bindHeader gives it a layout
        // manager and a MembersAdapter.
        target.rvTeamMembers = Utils.findRequiredViewAsType(source, R.id.rv_team_members, "field 'rvTeamMembers'", RecyclerView.class);
        target.tvReach5 = Utils.findRequiredViewAsType(source, R.id.tv_reach5, "field 'tvReach5'", TextView.class);
        target.tvHeaderUploadPhoto = Utils.findRequiredViewAsType(source, R.id.tv_header_upload_photo, "field 'tvHeaderUploadPhoto'", TextView.class);
    }

    /**
     * Subclasses that override this must call it. It drops the holder's references to the header
     * views, so the holder no longer reaches them after unbinding.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivTeamHeader = null;
        target.tvSigned = null;
        target.tvTeamTitle = null;
        target.tvTeamLocation = null;
        target.tvTeamLiveness = null;
        target.tvTeamRanking = null;
        target.flTeamRanking = null;
        target.ivTeamRankingMore = null;
        target.tvTeamMember = null;
        target.ivTeamMemberMore = null;
        target.llTeamMembers = null;
        target.rvTeamMembers = null;
        target.tvReach5 = null;
        target.tvHeaderUploadPhoto = null;

        // Clearing target last is what makes any further call fail at the check above.
        this.target = null;
    }
}
