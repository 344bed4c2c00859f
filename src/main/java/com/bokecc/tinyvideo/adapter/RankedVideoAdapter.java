/*
 * Binds ranked video lists in a feed built on FeedAdapter, creating the same header-or-card view
 * holders as the example list. On bind, after the base class fills the card, rank decoration is
 * applied only when showRank is "1" and fromType is not the featured-message source. If the first
 * item in the list is pinned, that item gets the top badge and the medals move down one row;
 * otherwise the first three positions get the gold, silver and bronze icons. Each bind also
 * records page and position on the model and sends cover and info taps to onItemClick.
 */
package com.bokecc.tinyvideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.dance.adapter.FeedAdapter;
import com.bokecc.dance.models.VideoMp3TinyVideoModel;
import com.bokecc.tinyvideo.R;

public class RankedVideoAdapter<T> extends FeedAdapter<VideoMp3TinyVideoModel>{

    /**
     * Rank badges are drawn only while this equals "1"; any other value, or null, leaves every
     * badge hidden.
     */
    private String showRank = "1";
    /**
     * Compared against "FROM_TYPE_MESSAGE_FEATURED", which turns rank badges off whatever showRank
     * holds.
     */
    private String fromType = "1";

    public RankedVideoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, View headerView) {
        return createFeedViewHolder(parent, viewType, headerView);
    }

    public void setShowRank(String showRank){
        this.showRank = showRank;
    }

    public void setFromType(String fromType){
        this.fromType = fromType;
    }

    @Override
    public FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType, View headerView) {
        FeedViewHolder viewHolder;
        if (viewType == 0) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.recycler_header_container, parent, false);
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            view.addView(headerView);
            viewHolder = new FeedViewHolder(view);
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mp3_example_video, parent, false);
            viewHolder = new FeedViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
        super.onBindItemViewHolder(feedViewHolder, position);
        final VideoMp3TinyVideoModel model = items.get(position);
        // Pinned state is taken from the first list item, not this one, because a pinned head
        // shifts the medal positions for every row.
        boolean isSetTop = "1".equals(items.get(0).getStick());
        if (model.getItem_type() == 3) {
            feedViewHolder.goodTotalText.setVisibility(View.VISIBLE);
            feedViewHolder.defaultInfoText.setVisibility(View.GONE);
            feedViewHolder.defaultInfoIcon.setVisibility(View.GONE);
            feedViewHolder.goodTotalText.setText(model.getGood_total());
        }
        // Reset before the rank branch so a recycled holder does not keep a medal from its
        // previous position.
        feedViewHolder.rankIcon.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(showRank) && "1".equals(showRank) && !"FROM_TYPE_MESSAGE_FEATURED".equals(fromType)){
            if (isSetTop){
                if (position == 0) {
                    feedViewHolder.rankIcon.setVisibility(View.VISIBLE);
                    feedViewHolder.rankIcon.setImageResource(R.drawable.icon_example_daren_top);
                    feedViewHolder.coverFrame.setBackgroundResource(R.drawable.icon_example_daren_bottom);
                }else{
                    // With a pinned head, medals go to positions 1 to 3: position 2, for example,
                    // is second place and gets the silver icon.
                    if (position == 1) {
                        feedViewHolder.rankIcon.setVisibility(View.VISIBLE);
                        feedViewHolder.rankIcon.setImageResource(R.drawable.icon_jin);
                    }else if (position == 2) {
                        feedViewHolder.rankIcon.setVisibility(View.VISIBLE);
                        feedViewHolder.rankIcon.setImageResource(R.drawable.icon_yin);
                    }else if(position == 3){
                        feedViewHolder.rankIcon.setVisibility(View.VISIBLE);
                        feedViewHolder.rankIcon.setImageResource(R.drawable.icon_tong);
                    }
                    feedViewHolder.coverFrame.setBackgroundResource(R.drawable.pic_video_bg);
                }
            }else{
                // With no pinned head, positions 0, 1 and 2 get gold, silver and bronze, and later
                // positions get only the plain cover background.
                if (position == 0) {
                    feedViewHolder.rankIcon.setVisibility(View.VISIBLE);
                    feedViewHolder.rankIcon.setImageResource(R.drawable.icon_jin);
                }else if (position == 1) {
                    feedViewHolder.rankIcon.setVisibility(View.VISIBLE);
                    feedViewHolder.rankIcon.setImageResource(R.drawable.icon_yin);
                }else if(position == 2){
                    feedViewHolder.rankIcon.setVisibility(View.VISIBLE);
                    feedViewHolder.rankIcon.setImageResource(R.drawable.icon_tong);
                }
                feedViewHolder.coverFrame.setBackgroundResource(R.drawable.pic_video_bg);
            }
        }

        // Page is 1-based: with a page size of 20, position 45 gives 45 / 20 + 1 = 3.
        model.page = Integer.toString(position / pageSize + 1);
        model.position = Integer.toString(position);
        feedViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(model, view);
            }
        });
        feedViewHolder.videoInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(model, view);
            }
        });
    }
}
