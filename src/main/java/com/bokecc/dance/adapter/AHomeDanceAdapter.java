/*
 * Feeds a RecyclerView home feed from a list of Videoinfo entries. Each entry becomes a section
 * title row, an image ad, a video ad or a plain video card, with an optional header view at
 * adapter position 0. getDataViewType picks the type, createDataViewHolder inflates the matching
 * layout, and bindDataViewHolder maps the adapter position back to a list index and hands off to
 * one bind method per type. Whenever headerView is non-null every list index shifts by one, and
 * counting, appending, binding and the load-more click all apply that offset.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.TimeFormatUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.nativead.IflytekNativeAd;
import com.bokecc.dance.ads.view.AdHomeFeedVideoView;
import com.bokecc.dance.ads.view.AdHomeFeedView;
import com.bokecc.dance.interfacepack.ThrottleClickListener;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.views.CircleImageView;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.NativeADDataRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AHomeDanceAdapter extends LoadMoreAdapter {
    /**
     * View type ids for the extra row kinds. Plain video cards use 0, the value getDataViewType
     * returns when nothing else matches.
     */
    private static final int TYPE_HEADER = 1001;
    private static final int TYPE_TITLE = 1002;
    private static final int TYPE_AD = 1003;
    private static final int TYPE_AD_VIDEO = 1004;
    private Activity activity;
    /**
     * openVideo replaces this text with dailyTitleText inside a video's keyword before passing the
     * keyword on.
     */
    private String loadMoreText = "加载更多内容";
    private String dailyTitleText = "每日精选";
    private OnLoadMoreListener loadMoreListener;
    private boolean showTag = false;
    private ArrayList<Videoinfo> videoList = new ArrayList<>();
    private View headerView;
    private AdHomeFeedView.DownloadStartListener downloadStartListener;
    /**
     * Native ad objects keyed by their data reference, filled when an ad view reports it loaded,
     * so a later click on that ad can find its IFLYNativeAd for the click report.
     */
    private Map<NativeADDataRef, IFLYNativeAd> adMap = new HashMap<>();
    private String source;

    public AHomeDanceAdapter(Activity activity, OnLoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Keeps the given list itself rather than a copy, so later addVideoList calls append to the
     * caller's list too. The whole list is redrawn.
     */
    public void setVideoList(ArrayList<Videoinfo> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    public void addVideoList(ArrayList<Videoinfo> videoList) {
        // The insert position is taken before addAll and counts the header. For example, 10
        // entries plus a header give start 11, and adding 5 entries notifies positions 11 to 15.
        int start = headerView != null ? this.videoList.size() + 1 : this.videoList.size();
        this.videoList.addAll(videoList);
        notifyItemRangeInserted(start, videoList.size());
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The header row reuses the single headerView instance and adds it to parent directly. The
        // other rows inflate with attachToRoot false, which leaves attaching them to the
        // RecyclerView.
        if (viewType == TYPE_HEADER) {
            parent.addView(headerView);
            return new HeaderViewHolder(headerView);
        } else if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_sort_title_b, parent, false));
        } else if (viewType == TYPE_AD) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list_ad, parent, false));
        } else if (viewType == TYPE_AD_VIDEO) {
            return new VideoAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list_video_ad, parent, false));
        }
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list_video, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header has no Videoinfo behind it, so this returns before any list lookup.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Adapter position minus one when a header holds position 0. For example, adapter position
        // 3 with a header reads videoList index 2.
        final int realPosition = headerView != null ? position - 1 : position;
        final Videoinfo videoinfo = videoList.get(realPosition);
        if (getItemViewType(position) == TYPE_TITLE) {
            bindTitleHolder(holder, videoinfo, realPosition);
        } else if (getItemViewType(position) == TYPE_AD) {
            bindAdView(holder, videoinfo, realPosition);
        } else if (getItemViewType(position) == TYPE_AD_VIDEO) {
            bindAdVideoView(holder, videoinfo, realPosition);
        } else {
            final VideoHolder viewHolder = (VideoHolder) holder;
            bindVideoHolder(viewHolder, videoinfo, realPosition);
        }
    }

    private void bindAdView(RecyclerView.ViewHolder holder, final Videoinfo videoinfo, final int position) {
        AdHomeFeedView itemView = (AdHomeFeedView) holder.itemView;
        itemView.setVideoinfo(videoinfo);
        if (downloadStartListener != null)
            itemView.setOnDownloadStart(downloadStartListener);
        itemView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the list entry at the index captured at bind time, then redraws every
                // row so each row rebinds with its new index.
                videoList.remove(position);
                notifyDataSetChanged();
            }
        });
        itemView.setOnVoiceAdLoaded(new AdHomeFeedView.VoiceAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeADDataRef adDataRef, IFLYNativeAd ifAd) {
                // Records the loaded ad so onAdClicked below can look it up by the same data
                // reference.
                adMap.put(adDataRef, ifAd);
            }

            @Override
            public void onAdClicked(NativeADDataRef adDataRef, int downX, int downY, int upX, int upY) {
                // Passes the touch-down and touch-up coordinates of the click along with the ad
                // object stored when the ad loaded.
                IflytekNativeAd.reportClickPosition(adMap.get(adDataRef), downX, downY, upX, upY);
            }
        });
    }

    /**
     * Works like bindAdView for the video ad layout, but sets no load or click listener, so
     * nothing here adds to adMap.
     */
    private void bindAdVideoView(RecyclerView.ViewHolder holder, final Videoinfo videoinfo, final int position) {
        AdHomeFeedVideoView itemView = (AdHomeFeedVideoView) holder.itemView;
        itemView.setVideoinfo(videoinfo);
        if (downloadStartListener != null)
            itemView.setOnDownloadStart(downloadStartListener);
        itemView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoList.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    private void bindVideoHolder(final VideoHolder viewHolder, final Videoinfo videoinfo, int position) {

        // The tag shows only when showTag is on and the entry has an rtag. The else branch hides
        // it so a recycled holder never keeps an earlier entry's tag.
        if (showTag && !TextUtils.isEmpty(videoinfo.rtag)) {
            viewHolder.mediaWrapperView.getCoverTag().setVisibility(View.VISIBLE);
            viewHolder.mediaWrapperView.getCoverTag().setText(videoinfo.rtag);
        } else {
            viewHolder.mediaWrapperView.getCoverTag().setVisibility(View.GONE);
        }
        viewHolder.mediaWrapperView.getCoverTitle().setText(videoinfo.title);
        viewHolder.tvTeamName.setText(videoinfo.name);
        viewHolder.tvLikeCount.setText(UrlUtils.formatCount(videoinfo.good_total));
        // A non-numeric duration makes parseInt throw. The catch then leaves the duration text
        // empty. Duration is in seconds, so 90 becomes 90000 ms.
        viewHolder.mediaWrapperView.getCoverDuration().setText("");
        try {
            // The comment count sits inside the same try, so if its formatting throws, the
            // duration step is skipped too.
            viewHolder.tvCommentsCount.setText(UrlUtils.formatCount(Integer.toString(videoinfo.comment_total)));
            if (!TextUtils.isEmpty(videoinfo.duration)) {
                int durtime = Integer.parseInt(videoinfo.duration);
                viewHolder.mediaWrapperView.getCoverDuration().setText(TimeFormatUtils.formatDuration(durtime * 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are set again on each bind so they capture this entry's Videoinfo and not one
        // from an earlier use of the holder.
        viewHolder.rlVideoRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(videoinfo);
                StatisticsUtils.onEvent(activity, "EVENT_HOME_VIDEO_MORE_1");
            }
        });
        viewHolder.tvTeamName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries without a uid ignore the tap instead of opening a profile.
                if (!TextUtils.isEmpty(videoinfo.uid)) {
                    IntentUtils.openUserProfile(activity, videoinfo.uid, 0);
                }
            }
        });

        viewHolder.ivHeaderFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(videoinfo.uid)) {
                    IntentUtils.openUserProfile(activity, videoinfo.uid, 0);
                }
            }
        });

        // The cover and avatar load only for non-empty paths. Otherwise the view shows the
        // default image.
        if (!TextUtils.isEmpty(videoinfo.pic)) {
            ImageLoader.loadImage(UrlUtils.getFullUrl(UrlUtils.appendSuffix(videoinfo.pic, "!s640")), viewHolder.mediaWrapperView.getCoverImg(), R.drawable.defaut_pic, R.drawable.defaut_pic);
        } else {
            // Clearing the Glide request first stops a load still pending from an earlier bind
            // from later replacing the default image.
            com.bumptech.glide.Glide.clear(viewHolder.mediaWrapperView.getCoverImg());
            viewHolder.mediaWrapperView.getCoverImg().setImageResource(R.drawable.defaut_pic);
        }

        if (!TextUtils.isEmpty(videoinfo.avatar)) {
            ImageLoader.loadRoundImage(UrlUtils.getFullUrl(videoinfo.avatar), viewHolder.ivHeaderFloat, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            com.bumptech.glide.Glide.clear(viewHolder.ivHeaderFloat);
            viewHolder.ivHeaderFloat.setImageResource(R.drawable.default_round_head);
        }
    }

    private void bindTitleHolder(RecyclerView.ViewHolder holder, Videoinfo videoinfo, int position) {
        final TitleViewHolder titleHolder = (TitleViewHolder) holder;
        // The load row appears only when buttom is 1 and buttom_name is non-empty. For example,
        // buttom 1 with an empty name still hides it.
        if (videoinfo.buttom == 1 && !TextUtils.isEmpty(videoinfo.buttom_name)) {
            titleHolder.tvLoad.setText(videoinfo.buttom_name);
            titleHolder.rlLoad.setVisibility(View.VISIBLE);
        } else {
            titleHolder.rlLoad.setVisibility(View.GONE);
        }
        // Title rows are chosen only for entries with a sorttitle, so this normally sets the text.
        // An empty value would leave whatever the view showed before.
        if (!TextUtils.isEmpty(videoinfo.sorttitle))
            titleHolder.dailyTitle.setText(videoinfo.sorttitle);
        titleHolder.tvLoad.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // The index comes from the holder's layout position at click time, not at bind
                // time, minus one for the header. For example, layout position 4 with a header
                // reports list index 3.
                int pos = headerView != null ? titleHolder.getLayoutPosition() - 1 : titleHolder.getLayoutPosition();
                if (loadMoreListener != null) loadMoreListener.onLoadMore(pos);
            }
        });
    }

    public void openVideo(Videoinfo video) {
        // Logs the keyword as the event value. It then opens the video with source, the keyword
        // with the load-more text replaced by the daily title text, and the entry's page and
        // position.
        StatisticsUtils.onEventWithValue(activity, "EVENT_HOME_VIDEO_FOUR_FIVE", video.keyword);//埋点
        IntentUtils.playVideoWithSourceDetail(activity, video, source, video.keyword.replace(loadMoreText, dailyTitleText), video.page, video.position);
    }

    @Override
    public int getDataCount() {
        return headerView != null ? videoList.size() + 1 : videoList.size();
    }

    @Override
    public int getDataViewType(int position) {
        if (headerView != null && position == 0) return TYPE_HEADER;
        int realPosition = headerView != null ? position - 1 : position;
        // A non-empty sorttitle makes the entry a title row even when its item_type marks an ad.
        if (!TextUtils.isEmpty(videoList.get(realPosition).sorttitle)) {
            return TYPE_TITLE;
        }
        // item_type 7 marks an ad. An ad of type 1 gets the video layout, while a null ad or any
        // other type gets the image ad layout; for example, item_type 7 with ad.type 2 returns
        // TYPE_AD.
        if (videoList.get(realPosition).item_type == 7) {
            return videoList.get(realPosition).ad != null && videoList.get(realPosition).ad.type == 1 ? TYPE_AD_VIDEO : TYPE_AD;
        }
        return 0;
    }

    /**
     * Each holder marks its row full span when the list uses StaggeredGridLayoutManager, so the
     * row covers every column. With other layout managers the check does nothing.
     */
    static class VideoAdViewHolder extends RecyclerView.ViewHolder {

        public VideoAdViewHolder(View itemView) {
            super(itemView);
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.media_wrapper_view)
        MediaWrapperView mediaWrapperView;
        @BindView(com.bokecc.tinyvideo.R.id.tv_team_name)
        TextView tvTeamName;
        @BindView(R.id.iv_header)
        CircleImageView ivHeader;
        @BindView(R.id.tv_follow)
        TextView tvFollow;
        @BindView(R.id.tv_like_count)
        TextView tvLikeCount;
        @BindView(R.id.tv_comments_count)
        TextView tvCommentsCount;
        @BindView(R.id.iv_share)
        ImageView ivShare;
        @BindView(R.id.iv_detail)
        ImageView ivDetail;
        @BindView(R.id.ll_video_bottom)
        LinearLayout llVideoBottom;
        @BindView(R.id.iv_header_float)
        CircleImageView ivHeaderFloat;
        @BindView(R.id.fl_float_container)
        FrameLayout flFloatContainer;
        @BindView(R.id.rl_video_root)
        RelativeLayout rlVideoRoot;

        public VideoHolder(View itemView) {
            super(itemView);
            // The fields are bound first because the following lines read them: the share icon is
            // hidden and destroy is called once on the media wrapper.
            ButterKnife.bind(this, itemView);
            ivShare.setVisibility(View.GONE);
            mediaWrapperView.destroy();
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_load)
        TextView tvLoad;
        @BindView(R.id.rl_load)
        RelativeLayout rlLoad;
        @BindView(R.id.middleView)
        View middleView;
        @BindView(R.id.daily_title)
        TextView dailyTitle;
        @BindView(R.id.tvMore)
        TextView tvMore;
        @BindView(R.id.rl_title)
        RelativeLayout rlTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    /**
     * Receives the list index of the title row whose load row was tapped, already adjusted for the
     * header.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int position);
    }
}
