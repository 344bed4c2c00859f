/*
 * Binds example videos into a feed list built on FeedAdapter: viewType 0 wraps the shared header
 * view in a header container, and every other type inflates a video card. Binding first lets the
 * base class fill the card, then adjusts the like count, hides the rank icon, shows the pinned
 * label unless collection mode is on, records page and position on the model, and routes taps on
 * the cover and the info area to onItemClick.
 */
package com.bokecc.tinyvideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.dance.adapter.FeedAdapter;
import com.bokecc.dance.models.VideoMp3TinyVideoModel;
import com.bokecc.tinyvideo.R;

public class ExampleVideoAdapter<T> extends FeedAdapter<VideoMp3TinyVideoModel>{

    /**
     * When true, the pinned label stays hidden even for items whose stick flag is "1"; it is read
     * on every bind, so a change shows once rows are rebound.
     */
    private boolean collectionMode;

    public ExampleVideoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setCollectionMode(boolean collectionMode) {
        this.collectionMode = collectionMode;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, View headerView) {
        return createFeedViewHolder(parent, viewType, headerView);
    }

    @Override
    public FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType, View headerView) {
        FeedViewHolder viewHolder;
        if (viewType == 0) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.recycler_header_container, parent, false);
            // A view can have only one parent, so the header is detached from any earlier
            // container before being added; addView would otherwise throw.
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
        // Item type 3 swaps the default info text and icon for the like total.
        if (model.getItem_type() == 3) {
            feedViewHolder.goodTotalText.setVisibility(View.VISIBLE);
            feedViewHolder.defaultInfoText.setVisibility(View.GONE);
            feedViewHolder.defaultInfoIcon.setVisibility(View.GONE);
            feedViewHolder.goodTotalText.setText(model.getGood_total());
        }
        feedViewHolder.rankIcon.setVisibility(View.GONE);
        feedViewHolder.stickLabel.setVisibility(View.GONE);
        if ("1".equals(model.getStick()) && !collectionMode){
            feedViewHolder.stickLabel.setVisibility(View.VISIBLE);
        }else{
            feedViewHolder.stickLabel.setVisibility(View.GONE);
        }
        // Page is 1-based: with a page size of 10, position 25 gives 25 / 10 + 1 = 3.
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
