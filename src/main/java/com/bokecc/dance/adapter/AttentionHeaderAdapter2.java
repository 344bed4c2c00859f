/*
 * Feed adapter that draws a banner header above a list of followed-content items and routes taps
 * on either to the matching screen. The header holder (view type 0) is bound from the banner
 * passed to setBanner, and each feed row's cover and description both go through onItemClick,
 * which picks a destination from the item's item_type and, for type 4, from its type string.
 * Clicks on type 4 items and on H5 banners also send a background stats task, and ad items (type
 * 6) report through an adStat request built from the adStat fields. Several paths cast the context
 * to Activity, so the adapter expects an Activity context.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.NetworkUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.PageLoader;
import com.bokecc.dance.interfacepack.ThrottleClickListener;
import com.bokecc.dance.models.DanceTinyMiddleData;
import com.bokecc.dance.models.VideoAttentionModel;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.dance.task.StatsTask;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendBanner;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;

public class AttentionHeaderAdapter2<T> extends BaseFeedAdapter {
    /**
     * Read when the header is bound and again inside its click listener, so a later setBanner
     * changes where an existing header's tap goes even before the header is rebound.
     */
    private RecommendBanner banner;
    /**
     * Parameters of the adStat request; an ad-item click rewrites source, action and position
     * before initHeader sends them.
     */
    private String adRequestId, adStatSource = "3", adStatAction, adStatPosition = "0", adStatExtra;
    /**
     * Full screen width, taken once at construction and used as the banner's width and as the base
     * for its height cap.
     */
    private int bannerWidth;

    public AttentionHeaderAdapter2(Context context) {
        super(context);
        this.context = context;
        this.bannerWidth = AppUtils2.getScreenWidth(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_header_attention_fragment;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(View view) {
        BannerHolder holder = new BannerHolder(view);
        return holder;
    }

    /**
     * Only stores the banner; nothing here notifies the adapter, so the header shows it on its
     * next bind.
     */
    public void setBanner(RecommendBanner bannerModel) {
        this.banner = bannerModel;
    }

    @Override
    public void onBindEmptyHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BannerHolder header = (BannerHolder) viewHolder;
        // Only the header view type 0 is drawn here; other empty-holder types are left unchanged.
        if (getItemViewType(position) == 0) {
            // The holder's views come from findViewById, so a layout without the banner image
            // leaves the holder untouched.
            if (null == header.bannerImage) {
                return;
            }
            header.bannerImage.setVisibility(View.VISIBLE);
            // The title and content sections are always hidden, so the header shows the banner
            // image alone, or nothing when there is no picture.
            header.titleView.setVisibility(View.GONE);
            header.contentView.setVisibility(View.GONE);
            if (null == banner || TextUtils.isEmpty(banner.getPic())) {
                header.bannerImage.setVisibility(View.GONE);
            } else {
                // Only a lowercase .gif suffix selects the animated loader; any other picture goes
                // through the static loader with the default banner drawable as placeholder and
                // error image.
                if (banner.getPic().endsWith(".gif")) {
                    ImageLoader.loadGif(UrlUtils.getFullUrl(banner.getPic()), header.bannerImage);
                } else {
                    ImageLoader.loadImage(UrlUtils.getFullUrl(banner.getPic()), header.bannerImage,
                            R.drawable.default_recommend_banner,
                            R.drawable.default_recommend_banner);
                }
                ViewGroup.LayoutParams params = header.bannerImage.getLayoutParams();
                params.width = bannerWidth;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                header.bannerImage.setLayoutParams(params);
                header.bannerImage.setMaxWidth(bannerWidth);
                // Height wraps the image but is capped at width × 172 / 25, computed in floating
                // point; for a 1080-pixel-wide screen the cap is 7430 pixels.
                header.bannerImage.setMaxHeight((int) (bannerWidth * 1.0 * 172 / 25));
                // Banner type 1 opens the tiny-video player with the url as the video id, type 2
                // fetches mp3 info first, type 3 opens the url in a web view with source params,
                // type 4 opens a user profile, and any other type does nothing.
                header.bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转
                        if ("1".equals(banner.getType())) {
                            Intent intent = new Intent(context, DancePlayLiteTinyActivity.class);
                            intent.putExtra("id", banner.getUrl());
                            context.startActivity(intent);
                        } else if ("2".equals(banner.getType())) {
                            playMp3Banner(banner.getUrl());
                        } else if ("3".equals(banner.getType())) {
                            // The click is reported before the page opens; reportClick catches its
                            // own exceptions, so a stats failure does not stop the navigation.
                            reportClick(banner.getId());
                            String url = banner.getUrl();
                            try {
                                // The two source labels are URL-encoded as UTF-8 before being
                                // added to the url.
                                String urlFinal = UrlUtils.addSourceParams(url,
                                        URLEncoder.encode("H5活动页", "utf-8"),
                                        URLEncoder.encode("扎堆", "utf-8"));
                                IntentUtils.openWebView((Activity) context, banner.getTitle(),
                                        urlFinal, "");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else if ("4".equals(banner.getType())) {
                            IntentUtils.openUserProfile((Activity) context,
                                    banner.getUrl(), 25);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The base class binds the shared row views first; this override only attaches the click
        // handlers.
        FeedViewHolder feedViewHolder = (FeedViewHolder) viewHolder;
        super.onBindItemViewHolder(feedViewHolder, i);

        // The item and position are captured on each bind, so a recycled holder's listeners point
        // to the row it was last bound to.
        final VideoAttentionModel item = (VideoAttentionModel) items.get(i);
        final int position = i;
        // Cover and description share one click path into onItemClick.
        feedViewHolder.coverImage.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                onItemClick(item, position, v);
            }
        });
        feedViewHolder.descText.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                onItemClick(item, position, v);
            }
        });
    }

    private void onItemClick(VideoAttentionModel item, int position, View view) {
        // Dispatch is on item_type: 3 opens the paged tiny-video player, 2 a live publisher page,
        // 4 a target chosen by its type string, 6 an ad, and types outside 2 to 6 play the video
        // in the detail view.
        if (item.getItem_type() == 3) {
            LogUtils.i("", "StatUtils.EVENT_ATTENTION_FOLLOW");
            // A zero width or height replaces both with 720 × 960 before the pager data is built.
            if (item.getWidth() == 0 || item.getHeight() == 0) {
                item.setWidth(720);
                item.setHeight(960);
            }

            DanceTinyMiddleData.setDanceTinyPagerData(buildPagerData(position));
            // The context is cast to PageLoader, so type-3 clicks need a context that implements
            // it; pager data and loader are stored on DanceTinyMiddleData before the player is
            // opened.
            DanceTinyMiddleData.setPageLoader((PageLoader) context);
            IntentUtils.openDancePlayLiteForResult(context, position, true);

        } else if (item.getItem_type() == 2) {
            IntentUtils.openLivePublishWithSource((Activity) context, "" + item.getUid(),
                    pageName, pageId);
        } else if (item.getItem_type() == 4) {
            // Type-4 targets: "1" video id, "2" and "6" mp3 pages with that type, "3" H5 page, "4"
            // user profile, "5" themed mp3 page; an unknown string opens nothing but still reports
            // the stat.
            switch (item.getType()) {
                case "2":
                    openMp3PageWithType(item, "扎堆", "FROM_TYPE_RECOMMEND_FEATURED_MP3", "2");
                    break;
                case "3":
                    String url = item.getVal();
                    try {
                        String urlFinal = UrlUtils.addSourceParams(url,
                                URLEncoder.encode("H5活动页", "utf-8"),
                                URLEncoder.encode("扎堆", "utf-8"));
                        IntentUtils.openWebView((Activity) context, item.getTitle(),
                                urlFinal, "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case "4":
                    IntentUtils.openUserProfile((Activity) context,
                            item.getVal(), 27);
                    break;

                case "5":
                    openMp3Page(item, "专题扎堆页", "FROM_TYPE_RECOMMEND_FEATURED_THEME");
                    break;
                case "6":
                    openMp3PageWithType(item, "精选页", "FROM_TYPE_RECOMMEND_FEATURED", "6");
                    break;
                case "1":
                    Intent intent = new Intent(context, DancePlayLiteTinyActivity.class);
                    intent.putExtra("id", item.getVal());
                    context.startActivity(intent);
                    break;
            }
            // Sent after every type-4 click, whichever case ran.
            reportStat(item.getId(), item.getType());
        } else if (item.getItem_type() == 5) {
        } else if (item.getItem_type() == 6) {
            // The ad item handles its own click first; then the adStat fields are set to this
            // click's values and sent.
            item.getAdItem().onClicked(view);
            adStatSource = "3";
            adStatAction = "2";
            adStatPosition = "0";
            initHeader();
        } else {

            LogUtils.i("", "StatUtils.EVENT_ATTENTION_CONTENT");
            // Page number is 1-based by integer division: with a pageSize of 20, position 45 is
            // sent as page 3 and position 45.
            IntentUtils.playVideoWithSourceDetail((Activity) context,
                    item.convertVideoInfo(), pageName, pageId,
                    (position / pageSize + 1) + "", position + "");
        }
    }

    private void reportStat(String videoID, String type) {
        try {
            // Errors while submitting the task are caught and printed, so a failed stat does not
            // break the click.
            TaskExecutor.execute(new StatsTask(videoID, "7", type), new String[]{""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playMp3Banner(String id) {
        // Unsupported devices get a toast and no request is made.
        if (!NetworkUtils.isDeviceSupported()) {
            ToastUtils.getInstance().show(context, "当前设备不支持拍小视频");
        } else {
            (ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().lite_mp3_info(id, ""))
                    .enqueue(new DnsFallbackCallBack<TinyMp3ItemModel>() {
                        @Override
                        public void onCResponse(Call<BaseModel<TinyMp3ItemModel>> call, BaseModel<TinyMp3ItemModel> response) {
                            // On success the mp3 item is tagged with the banner source before the
                            // tiny-video example screen opens.
                            TinyMp3ItemModel mp3Item = response.getDatas();
                            mp3Item.setFromType("FROM_TYPE_BANNER");
                            IntentUtils.openExampleTinyVideo((Activity) context, mp3Item,
                                    "推荐banner", "扎堆");
                        }

                        @Override
                        public void onCFailure(Call<BaseModel<TinyMp3ItemModel>> call, Throwable t) {

                        }

                        @Override
                        public void onErrorMessage(String message) {
                            super.onErrorMessage(message);
                            // Server error messages are shown as a toast after the base handling.
                            ToastUtils.getInstance().show(context, message);
                        }
                    });

        }
    }

    private void reportClick(String id) {
        try {
            TaskExecutor.execute(new StatsTask(id, "2"), new String[]{""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHeader() {
        // Neither callback reads the response, so the request only reports the current adStat
        // fields.
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().adStat(adRequestId, adStatSource,
                adStatAction, adStatExtra, adStatPosition).enqueue(new DnsFallbackCallBack<ActiveModel>() {
            @Override
            public void onCResponse(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> response) {
            }

            @Override
            public void onCFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {
            }
        });
    }

    /**
     * Caches the header's views; each is null when the inflated layout lacks its id.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView moreText;
        public ImageView bannerImage;
        public View titleView;
        public View contentView;

        public BannerHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_hs_container);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            bannerImage = (ImageView) itemView.findViewById(R.id.iv_banner);
            titleView = itemView.findViewById(R.id.ll_header_title);
            contentView = itemView.findViewById(R.id.sv_content);
        }
    }


}
