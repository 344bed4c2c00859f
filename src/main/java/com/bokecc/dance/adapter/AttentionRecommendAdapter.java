/*
 * Adds binding for the recommend strip in the header of AttentionHeaderAdapter. Position 0 is the
 * header whenever the base reports one. onBindEmptyHolder fills each child inflated by
 * HeaderViewHolder with the entry at the same index of the list kept in the view tag, wiring
 * avatar, name, description and a follow button. Follow taps go to OnRecommendFollowListener
 * together with the header holder. The strip's horizontal scroll offset is kept in scrollX so that
 * a rebind restores it.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.views.ScrollViewInRecyclerView;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.util.List;

public class AttentionRecommendAdapter<T> extends AttentionHeaderAdapter {
    private OnRecommendFollowListener listener;

    public AttentionRecommendAdapter(Context context) {
        super(context);
    }

    public void setOnRecommendFollowListener(OnRecommendFollowListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position other than a leading header is type 1.
        if (position == 0 && getHeaderCount() > 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindEmptyHolder(RecyclerView.ViewHolder holder, int position) {
        // Replaces the parent's binding rather than calling it; the cast assumes a
        // HeaderViewHolder arrives here.
        final HeaderViewHolder header = (HeaderViewHolder) holder;
        if (getItemViewType(position) == 0) {
            // header
            if (header.moreText != null) {
                header.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.openRecommendFollow((Activity) context);
                        StatisticsUtils.onEvent(context, "EVENT_ATTENTION_RECOMMEND_MORE");
                    }
                });
            }
            if (header.containerLayout != null) {
                // The same list that createItemViewHolder stored, so index i matches the i-th
                // inflated child.
                List<RecommendFollowModel> list = (List<RecommendFollowModel>) header.itemView.getTag();
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    final RecommendFollowModel model = list.get(i);
                    View view = header.containerLayout.getChildAt(i);
                    // If there are fewer children than entries, for example when the list grew
                    // after the holder was created, binding stops at the first missing child and
                    // later entries stay unbound.
                    if (view == null) {
                        return;
                    }
                    ScrollViewInRecyclerView sv = (ScrollViewInRecyclerView)header.itemView.findViewById(R.id.sv_content);
                    // Records the horizontal offset on each scroll so the next bind can scroll
                    // back to it, instead of the strip returning to its start.
                    sv.setOnScrollChangedListener(new ScrollViewInRecyclerView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(int l, int t, int oldl, int oldt) {
                            scrollX = l;
                        }
                    });
                    sv.scrollTo(scrollX,0);

                    LinearLayout ll_item_content = (LinearLayout) view.findViewById(R.id.ll_item_content);
                    ImageView headerImage = (ImageView) view.findViewById(com.bokecc.tinyvideo.R.id.iv_avatar);
                    ImageLoader.loadImageWithSize(UrlUtils.getFullUrl(model.getAvatar()), headerImage, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
                    ll_item_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtils.onEventWithValue(context, "EVENT_ATTENTION_RECOMMEND_SPACE", model.getType() + "");
                            IntentUtils.openUserProfile((Activity) context, model.getUserid(), 20);
                        }
                    });
                    TextView nameText = (TextView) view.findViewById(com.bokecc.tinyvideo.R.id.tv_name);
                    TextView desText = (TextView) view.findViewById(R.id.tv_des);
                    nameText.setText(model.getTitle());
                    desText.setText(model.getContent());
                    final TextView followText = (TextView) view.findViewById(R.id.tvfollow);
                    final LinearLayout ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
                    final ImageView ivfollow = (ImageView) view.findViewById(R.id.ivfollow);
                    // Followed entries get a grey outline, grey text and no icon; the others get
                    // the gradient, white text and the icon.
                    if (model.isHasFollow()) {
                        followText.setText("已关注");
                        ll_follow.setBackgroundResource(R.drawable.shape_stroke_aaaaaa_r100);
                        followText.setTextColor(view.getResources().getColor(R.color.c_aaaaaa));
                        ivfollow.setVisibility(View.GONE);
                    } else {
                        followText.setText("关注");
                        ll_follow.setBackgroundResource(R.drawable.shape_gradient_r100);
                        followText.setTextColor(view.getResources().getColor(R.color.white));
                        ivfollow.setVisibility(View.VISIBLE);
                    }
                    ll_follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                // The holder is passed so the listener can update the header after
                                // changing the follow state.
                                listener.onFollowClick(model, header);
                            }
                        }
                    });
                }
            }
        }
    }

    public interface OnRecommendFollowListener {
        void onFollowClick(RecommendFollowModel model, HeaderViewHolder holder);
    }

    /**
     * Shared by every bind of the header; starts at 0.
     */
    private int scrollX;
}
