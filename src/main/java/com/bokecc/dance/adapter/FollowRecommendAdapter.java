/*
 * Binds rows of recommended accounts with a follow button and runs follow and unfollow requests
 * for them. A tap on a row's follow button, avatar or name area stores that row's model in
 * selectedModel. doFollow then checks login and sends a FollowManager request for it, following or
 * unfollowing depending on its current flag. On success, markFollowed or markUnfollowed flips the
 * flag, reports the change through the optional FollowCallback and rebinds all rows, and a refresh
 * broadcast is sent.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.task.FollowManager;
import com.bokecc.dance.views.CircleImageView;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.zhy.a.a.a_2;
import com.zhy.a.a.c;

import java.util.List;

public class FollowRecommendAdapter<T> extends a_2<RecommendFollowModel> {
    public Context context;
    protected FollowManager followRequest;

    /**
     * The model that the next doFollow or mark call acts on; set by the click handlers and null
     * until the first tap.
     */
    protected RecommendFollowModel selectedModel;
    /**
     * Passed to FollowManager along with the user id.
     */
    protected String fromPage;

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public FollowRecommendAdapter(Context context, int layoutId,
                                  List<RecommendFollowModel> datas) {
        super(context, layoutId, datas);
        this.context = context;
        this.g = datas;
    }

    public FollowCallback callback;

    public interface FollowCallback {
        void onFollowStateChanged(String userId, boolean isFollowed);

        void onAvatarClick(int position);
    }

    public void setCallback(FollowCallback callback) {
        this.callback = callback;
    }

    /**
     * When hasFollow is false the holder gets the gradient background, the follow string, white
     * text colour, ivfollow and ll_follow set to true, and ivFollowed set to false; otherwise only
     * ll_follow (false) and ivFollowed (true) are set.
     */
    public void updateFollowButton(boolean hasFollow, c holder) {
        if (!hasFollow) {
            holder.a(R.id.ll_follow, R.drawable.shape_gradient_r100);
            holder.a(R.id.tvfollow, context.getString(R.string.follow));
            holder.b(R.id.tvfollow, context.getResources().getColor(R.color.white));
            holder.a(R.id.ivfollow, true);
            holder.a(R.id.ll_follow, true);
            holder.a(R.id.ivFollowed, false);
        } else {
            holder.a(R.id.ll_follow, false);
            holder.a(R.id.ivFollowed, true);
        }
    }

    /**
     * Sets the follow button from the item at position, then wires the follow button to doFollow
     * and both the avatar and the name area to the same profile-opening handler.
     */
    @Override
    protected void a(c holder, final RecommendFollowModel model, final int position) {
        final RecommendFollowModel item = g.get(position);
        updateFollowButton(item.isHasFollow(), holder);
        holder.a(R.id.ll_follow, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedModel = item;
                doFollow();
            }
        });

        holder.a(com.bokecc.tinyvideo.R.id.tvName, UrlUtils.formatText(model.getTitle()));
        holder.a(R.id.tv_follow_des, model.getContent());
        CircleImageView imageView = (CircleImageView) holder.a(com.bokecc.tinyvideo.R.id.avatar);
        // An empty avatar URL shows the default round head without a load.
        if (!TextUtils.isEmpty(model.getAvatar())) {
            ImageLoader.loadCircleImage(UrlUtils.getFullUrl(model.getAvatar())
                    , imageView, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            imageView.setImageResource(R.drawable.default_round_head);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(context, "EVENT_SEARCH_RECOMMEND_ATTENTION_AVATAR");
                IntentUtils.openUserProfile((Activity) context, model.getUserid(), 20);
                // An avatar tap also makes this row the selection, so a later doFollow call acts
                // on it.
                selectedModel = item;
                if (null != callback) {
                    callback.onAvatarClick(position);
                }
            }
        });

        holder.a(R.id.rl_name_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(context, "EVENT_SEARCH_RECOMMEND_ATTENTION_AVATAR");
                IntentUtils.openUserProfile((Activity) context, model.getUserid(), 20);
                selectedModel = item;
                if (null != callback) {
                    callback.onAvatarClick(position);
                }
            }
        });
    }

    public void doFollow() {
        // Nothing happens until some row has been tapped.
        if (null == selectedModel) {
            return;
        }
        // Captured so the success callback updates the row that was requested, even if another row
        // has been selected by then.
        final RecommendFollowModel requestedModel = selectedModel;
        LoginUtil.checkLogin(context, new LoginUtil.LoginCallback() {
            @Override
            public void onLoggedIn() {
                followRequest = new FollowManager(new FollowManager.FollowListener() {
                    @Override
                    public void onFollowSuccess() {
                        // Points selectedModel at the requested row for the duration of the
                        // update, because the mark methods read selectedModel, then restores it.
                        // Example: a request is sent for row A and the avatar of row B is tapped;
                        // when A succeeds, A is updated and B stays selected.
                        RecommendFollowModel current = selectedModel;
                        selectedModel = requestedModel;
                        // The flag still holds the state from before the request, so true means
                        // this was an unfollow.
                        if (requestedModel.isHasFollow()) {
                            markUnfollowed();
                        } else {
                            markFollowed();
                        }
                        selectedModel = current;

                        try {
                            Intent intent = new Intent("com.bokecc.dance.refreshhome");
                            context.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request leaves the model and the buttons unchanged.
                    @Override
                    public void onFailure() {

                    }
                }, context, selectedModel.getUserid(), fromPage);
                if (selectedModel.isHasFollow()) {
                    followRequest.unfollow();
                } else {
                    followRequest.follow();
                    StatisticsUtils.onEvent(context, "EVENT_SEARCH_RECOMMEND_ATTENTION_BUTTON");
                }
            }
        });
    }

    public void markFollowed() {
        if (null != selectedModel) {
            // Only the follow path sets the UI-checked flag; markUnfollowed leaves it as it was.
            selectedModel.setUiChecked(true);
            selectedModel.setHasFollow(true);
            if (null != callback) {
                callback.onFollowStateChanged(selectedModel.getUserid(), true);
            }
        }
        // Rebinds every row, so updateFollowButton redraws the changed row from its new flag; this
        // runs even when selectedModel is null.
        FollowRecommendAdapter.this.notifyDataSetChanged();
    }

    public void markUnfollowed() {
        if (null != selectedModel) {
            selectedModel.setHasFollow(false);
            if (null != callback) {
                callback.onFollowStateChanged(selectedModel.getUserid(), false);
            }

        }
        FollowRecommendAdapter.this.notifyDataSetChanged();
    }
}
