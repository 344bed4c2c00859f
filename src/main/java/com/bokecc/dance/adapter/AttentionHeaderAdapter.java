/*
 * Extends the shared feed adapter with a header row and video item rows. The header row holds a
 * horizontal strip of recommend entries. The list reaches the header through the view tag:
 * createItemViewHolder stores it on the view before HeaderViewHolder's constructor reads it and
 * inflates one child per entry. Item rows choose which counters to show by item_type. A tap on the
 * cover or the description goes through openVideo, which notifies the optional header listener and
 * then opens the lite player, the live page or the detail player depending on that type.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.TimeAgoUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.VideoAttentionModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.util.ArrayList;
import java.util.List;

public class AttentionHeaderAdapter<T> extends BaseFeedAdapter {
    public OnHeaderItemClickListener headerListener;

    public AttentionHeaderAdapter(Context context) {
        super(context);
        this.context = context;
    }

    private List<RecommendFollowModel> recommendList = new ArrayList<>();

    /**
     * Replaces the list and rebinds everything. Holders that already exist keep the list and child
     * count they got when they were created, because the tag is set only in createItemViewHolder.
     */
    public void setRecommendList(List recommendList) {
        this.recommendList = recommendList;
        AttentionHeaderAdapter.this.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_header_attention_fragment;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(View view) {
        // Must come before the constructor call, which reads this tag to decide how many child
        // rows to inflate; without it the strip stays empty.
        view.setTag(recommendList);
        return new HeaderViewHolder(view);

    }

    /**
     * Only stores the listener that openVideo calls before opening anything.
     */
    public void showCloseButton(OnHeaderItemClickListener listener) {
        this.headerListener = listener;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FeedViewHolder feedHolder = (FeedViewHolder) holder;
        super.onBindItemViewHolder(feedHolder, position);
        // Assumes items holds VideoAttentionModel entries; the cast fails otherwise.
        final VideoAttentionModel model = (VideoAttentionModel) items.get(position);
        // Type 2 hides all three counters; every other type hides the play and comment counts and
        // shows the relative creation time.
        if (model.getItem_type() == 2) {
            feedHolder.playCountText.setVisibility(View.GONE);
            feedHolder.timeText.setVisibility(View.GONE);
            feedHolder.commentCountText.setVisibility(View.GONE);
        } else {
            // 隐藏播放/评论，显示时间。
            feedHolder.playCountText.setVisibility(View.GONE);
            feedHolder.timeText.setVisibility(View.VISIBLE);
            feedHolder.timeText.setText(TimeAgoUtils.formatTimeAgo(model.getCreatetime()));
            feedHolder.commentCountText.setVisibility(View.GONE);
        }
        feedHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideo(position, model);
            }
        });
        feedHolder.descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideo(position, model);
            }
        });
    }

    private void openVideo(int position, VideoAttentionModel model) {
        if (headerListener != null) {
            headerListener.onHeaderItemClick(position);
        }
        if (model.getItem_type() == 3) {
            // A zero width or height falls back to 720 by 960 so the ratio below stays finite.
            if (model.getWidth() == 0 || model.getHeight() == 0) {
                model.setWidth(720);
                model.setHeight(960);
            }
            // The video height scaled to the screen width. Example: a 1080 screen and a 720 by 960
            // model give 1080 / 720 × 960 = 1440.
            float scale = (AppUtils2.getScreenWidth(context) * 1.0f / model.getWidth()) * model.getHeight();
            // Page and index are passed as strings. Example: with pageSize 10, position 25 gives
            // page "3" and index "25".
            IntentUtils.openDancePlayLiteWithVideo((Activity) context, model.convertVideoInfo(),
                    pageName, pageId, "" + (position / pageSize + 1), "" + position, scale);
        } else if (model.getItem_type() == 2) {
            IntentUtils.openLivePublishWithSource((Activity) context, model.getUid() + "", pageName, pageId);
        } else {
            IntentUtils.playVideoWithSourceDetail((Activity) context, model.convertVideoInfo(),
                    pageName, pageId, "" + (position / pageSize + 1), "" + position);
        }
    }

    @Override
    public void onBindEmptyHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindEmptyHolder(holder, position);
        LogUtils.debug(logTag, "onBindViewHeader");
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout containerLayout;
        public TextView moreText;
        public ImageView bannerImage;
        public View titleLayout;
        public View scrollContent;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.ll_hs_container);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            bannerImage = (ImageView) itemView.findViewById(R.id.iv_banner);
            titleLayout = itemView.findViewById(R.id.ll_header_title);
            scrollContent = itemView.findViewById(R.id.sv_content);
            // containerLayout is null when the inflated layout lacks that id, and the tag is null
            // when the view was not created through createItemViewHolder; both cases skip
            // inflation.
            if (containerLayout != null) {
                List<RecommendFollowModel> list = (List<RecommendFollowModel>) itemView.getTag();
                if (list == null) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
                for (int i = 0; i < list.size(); i++) {
                    // Inflated without a parent and then added, one child per recommend entry;
                    // AttentionRecommendAdapter fills these children by index.
                    View view = inflater.inflate(R.layout.item_my_attention_header, null);
                    containerLayout.addView(view);
                }
            }
        }
    }

    public interface OnHeaderItemClickListener {
        void onHeaderItemClick(int position);
    }
}
