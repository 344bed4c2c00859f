/*
 * Lists recommended users with follow buttons, and treats each entry as a SearchUserMore. A
 * callback set in the constructor updates follow flags across the list when a follow state
 * changes. The per-row method a draws the follow button, title and description and wires the
 * follow click, which records the row's model and its current follow state before calling
 * doFollow.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.view.View;

import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchUserMore;

import java.util.List;

public class FollowUserAdapter<T> extends FollowRecommendAdapter {
    public FollowUserAdapter(Context context, int layoutId, List<RecommendFollowModel> data) {
        super(context, layoutId, data);

        setCallback(new FollowCallback() {
            @Override
            public void onFollowStateChanged(String uid, boolean isFollow) {
                // Every entry whose user id matches uid is updated, so duplicates of one user
                // change together. Each entry must be a SearchUserMore or the cast throws.
                for (int i = 0; i < g.size(); i++) {
                    SearchUserMore recommendFollowModel = (SearchUserMore) g
                            .get(i);
                    if (recommendFollowModel.getUserid().equals(uid)) {
                        if (isFollow) {
                            recommendFollowModel.setIs_follow(1);
                        } else {
                            recommendFollowModel.setIs_follow(0);
                        }
                    }
                }
                // The whole list redraws once after the loop, even if no entry matched.
                FollowUserAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onAvatarClick(int position) {

            }
        });
    }

    @Override
    protected void a(com.zhy.a.a.c holder, RecommendFollowModel t, int position) {
        super.a(holder, t, position);
        final SearchUserMore recommendFollowModel = (SearchUserMore) g
                .get(position);
        updateFollowButton(recommendFollowModel.getIs_follow() == 1, holder);
        holder.a(R.id.ll_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedModel and its hasFollow flag are set from the tapped row before
                // doFollow, so is_follow 1 records an existing follow.
                selectedModel = recommendFollowModel;

                if (recommendFollowModel.getIs_follow() == 1) {
                    selectedModel.setHasFollow(true);
                } else {
                    selectedModel.setHasFollow(false);
                }
                doFollow();
            }
        });

        holder.a(com.bokecc.tinyvideo.R.id.tvName, UrlUtils.formatTitle(recommendFollowModel.getTitle()));
        if (UrlUtils.isEmpty(recommendFollowModel.getContent())) {
            // An empty description still sets an empty string, so a reused row drops the previous
            // user's text.
            holder.a(R.id.tv_follow_des, "");
        } else {
            holder.a(R.id.tv_follow_des, recommendFollowModel.getContent());
        }
    }
}
