/*
 * Binds a two-column feed of VideoUserProfile rows into a RecyclerView behind a header wrapper,
 * choosing each row's look from its item_type: short video (3), live (2), activity card (4),
 * web-page ad (5), SDK native ad (6), or a regular video. onBindItemViewHolder works in two
 * passes: it first sets visibility and cover ratio for the type, then loads the cover image or ad
 * content, and finally wires click listeners that route through onItemClick. Ad rows depend on
 * mutable state: the stat fields that reportAdStat sends, plus per-profile flags (hasload,
 * errorLoadTime, the ad item) that web-view callbacks and loadNativeAd fill in later before
 * calling notifyDataSetChanged to rebind. Tapping an ad's close button drops every type 5 and 6
 * row from items and tells closeListener.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.RandomUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.MineSpaceFragment;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.dance.views.pulltozoomview.HeaderAdapterWrapper;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.bokecc.tinyvideo.widget.DynamicHeightWebView;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Every data item is cast to VideoUserProfile when bound or clicked, so T must be VideoUserProfile
 * or a subtype, or binding throws ClassCastException.
 */
public class FeedAdapter<T> extends HeaderAdapterWrapper<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Backing list owned by the adapter; setData refills this same instance instead of replacing
     * the reference.
     */
    public List<T> items = new ArrayList<>();
    private static final String TAG = FeedAdapter.class.getSimpleName();
    /**
     * Read once in the constructor, so the column width does not follow later screen rotation.
     */
    private int screenWidth;
    /**
     * Cover height for a 9:16 row, used to place the live label in adjustLiveNameMargin.
     */
    private int coverHeight;
    private int itemWidth;
    private boolean showAvatar = false;
    protected int pageSize = 30;
    protected String sourceName;
    protected String sourceId;
    private int categoryId;
    private List<RecommendFollowModel> headerFollows = new ArrayList<>();
    /**
     * Stat parameters shared by every reportAdStat call; each caller writes type, click and source
     * just before calling, because the request reads the fields at call time.
     */
    private String statPage;
    private String statType = "3";
    private String statClick;
    private String statSource = "0";
    private String statExtra;
    /**
     * Set when a native ad request starts and read in onADLoaded to log the elapsed milliseconds.
     */
    long adRequestTime;//广告请求时间
    /**
     * Called after ad rows are removed by the close button; it is null-checked before use.
     */
    private OnAdCloseListener closeListener;

    /**
     * screenWidth has to be assigned before getItemWidth runs, since both sizes derive from it.
     * Example at 1080 px and density 3: itemWidth = (1080 - 36) / 2 = 522 and coverHeight =
     * (int)(522 * 0.5625) = 293.
     */
    public FeedAdapter(Context context) {
        super(context);
        this.context = context;
        screenWidth = AppUtils2.getScreenWidth(context);
        coverHeight = (int) (getItemWidth() * 0.5625f);
        itemWidth = (int) getItemWidth();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, View contentView) {
        return createFeedViewHolder(parent, viewType, contentView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled across item types, so each branch below resets every shared view's
        // visibility rather than relying on layout defaults.
        final FeedViewHolder feedHolder = (FeedViewHolder) holder;
        final VideoUserProfile profile = (VideoUserProfile) items.get(position);
        // The title is set for every type, but only the regular-video branch leaves descText
        // visible.
        feedHolder.descText.setText(profile.getTitle());//初始给个标题

        // Local float that shadows the int field; the image sizes below truncate it per call.
        float itemWidth = getItemWidth();

        // Short-video row: the cover keeps the video's own aspect ratio and shows the like count.
        if (profile.getItem_type() == 3) {
            if (feedHolder.adWebView != null)
                feedHolder.adWebView.setVisibility(View.GONE);
            feedHolder.descText.setVisibility(View.GONE);
            feedHolder.liveNameText.setVisibility(View.GONE);
            if (feedHolder.adLogoText != null)
                feedHolder.adLogoText.setVisibility(View.GONE);
            if (feedHolder.adTitleText != null)
                feedHolder.adTitleText.setVisibility(View.GONE);
            // A width of exactly 736 is rewritten to 720 on the profile itself, so a 736 x 960
            // item is laid out like 720 x 960.
            if (profile.getWidth() == 736) {
                profile.setWidth(720);
            }
            // A missing dimension falls back to 720 x 960 (ratio 1.333), which also keeps the
            // division at the height calculation below from dividing by zero.
            if (profile.getWidth() == 0 || profile.getHeight() == 0) {
                profile.setWidth(720);
                profile.setHeight(960);
            }

            // Ratio is height over width, e.g. 960 / 720 = 1.333 makes the cover taller than it is
            // wide.
            feedHolder.coverImage.setRatio((float) profile.getHeight() / (float) profile.getWidth());
            feedHolder.coverImage.setVisibility(View.VISIBLE);
            feedHolder.timeText.setVisibility(View.GONE);
            feedHolder.playCountText.setVisibility(View.GONE);

            feedHolder.commentsText.setVisibility(View.VISIBLE);
            feedHolder.commentsText.setText(UrlUtils.formatCount(profile.getGood_total()));

            feedHolder.tagIcon.setVisibility(View.GONE);
            // The tag icon is hidden first and only shown when avatars are enabled and the uid is
            // non-null and not "0", so a recycled holder never keeps another user's avatar.
            if (showAvatar) {
                if (!"0".equals(profile.getUid()) && profile.getUid() != null) {
                    feedHolder.tagIcon.setVisibility(View.VISIBLE);
                    loadAvatar(profile.getAvatar(), feedHolder.tagIcon);
                }
            } else {
                feedHolder.tagIcon.setVisibility(View.GONE);
            }

            feedHolder.livingText.setVisibility(View.GONE);

            if (feedHolder.videoInfoLayout != null) {
                feedHolder.videoInfoLayout.setVisibility(View.VISIBLE);
            }
            // Clears a close button that a recycled ad holder may still show.
            hideCloseButton(feedHolder);
        } else if (profile.getItem_type() == 2) {//直播item样式
            if (feedHolder.adWebView != null)
                feedHolder.adWebView.setVisibility(View.GONE);
            feedHolder.descText.setVisibility(View.GONE);
            if (feedHolder.adLogoText != null)
                feedHolder.adLogoText.setVisibility(View.GONE);
            if (feedHolder.adTitleText != null)
                feedHolder.adTitleText.setVisibility(View.GONE);
            feedHolder.liveNameText.setText(profile.getName());
            feedHolder.liveNameText.setVisibility(View.VISIBLE);
            feedHolder.coverImage.setRatio(9.0f / 16.0f);
            feedHolder.coverImage.setVisibility(View.VISIBLE);
            feedHolder.timeText.setVisibility(View.GONE);
            feedHolder.playCountText.setVisibility(View.GONE);
            feedHolder.commentsText.setVisibility(View.GONE);

            feedHolder.livingText.setVisibility(View.VISIBLE);
            adjustLiveNameMargin(feedHolder.livingText, coverHeight);
            feedHolder.tagIcon.setVisibility(View.GONE);

            if (feedHolder.videoInfoLayout != null) {
                feedHolder.videoInfoLayout.setVisibility(View.VISIBLE);
            }
            hideCloseButton(feedHolder);
        } else if (profile.getItem_type() == 4) {//活动item，需要去掉info选项
            if (feedHolder.adWebView != null)
                feedHolder.adWebView.setVisibility(View.GONE);

            feedHolder.descText.setVisibility(View.GONE);
            if (feedHolder.adLogoText != null)
                feedHolder.adLogoText.setVisibility(View.GONE);
            if (feedHolder.adTitleText != null)
                feedHolder.adTitleText.setVisibility(View.GONE);
            feedHolder.liveNameText.setVisibility(View.GONE);
            feedHolder.coverImage.setRatio(1.55f);
            feedHolder.coverImage.setVisibility(View.VISIBLE);
            feedHolder.timeText.setVisibility(View.GONE);
            feedHolder.playCountText.setVisibility(View.GONE);
            feedHolder.commentsText.setVisibility(View.GONE);

            feedHolder.tagIcon.setVisibility(View.GONE);
            feedHolder.livingText.setVisibility(View.GONE);

            if (feedHolder.videoInfoLayout != null) {
                feedHolder.videoInfoLayout.setVisibility(View.GONE);
            }
            hideCloseButton(feedHolder);
        } else if (profile.getItem_type() == 5) {//广告
            if (feedHolder.adWebView != null)
                feedHolder.adWebView.setVisibility(View.VISIBLE);
            feedHolder.descText.setVisibility(View.GONE);
            feedHolder.liveNameText.setVisibility(View.GONE);
            //4:3
            if (profile.getHeight() != 0 && profile.getWidth() != 0) {
                // The ratio is set on the hidden cover here; the web view gets its own ratio in
                // the second pass.
                feedHolder.coverImage.setRatio((float) profile.getHeight() / (float) profile.getWidth());
            } else {
                feedHolder.coverImage.setRatio(4.0f / 3.0f);
            }
            feedHolder.coverImage.setVisibility(View.GONE);
            if (feedHolder.adLogoText != null)
                feedHolder.adLogoText.setVisibility(View.VISIBLE);
            if (feedHolder.adTitleText != null)
                feedHolder.adTitleText.setVisibility(View.GONE);
            feedHolder.timeText.setVisibility(View.GONE);
            feedHolder.playCountText.setVisibility(View.GONE);
            feedHolder.commentsText.setVisibility(View.GONE);

            feedHolder.tagIcon.setVisibility(View.VISIBLE);
            feedHolder.livingText.setVisibility(View.GONE);

            if (feedHolder.videoInfoLayout != null) {
                feedHolder.videoInfoLayout.setVisibility(View.GONE);
            }
        } else if (profile.getItem_type() == 6) {//腾讯广告
            if (feedHolder.adWebView != null)
                feedHolder.adWebView.setVisibility(View.GONE);

            feedHolder.descText.setVisibility(View.GONE);
            feedHolder.liveNameText.setVisibility(View.GONE);

            if (profile.getHeight() != 0 && profile.getWidth() != 0) {
                feedHolder.coverImage.setRatio((float) profile.getHeight() / (float) profile.getWidth());
            } else {
                feedHolder.coverImage.setRatio(4.0f / 3.0f);
            }

            feedHolder.coverImage.setVisibility(View.VISIBLE);

            if (feedHolder.adLogoText != null)
                feedHolder.adLogoText.setVisibility(View.VISIBLE);
            if (feedHolder.adTitleText != null)
                feedHolder.adTitleText.setVisibility(View.GONE);

            feedHolder.timeText.setVisibility(View.GONE);
            feedHolder.playCountText.setVisibility(View.GONE);
            feedHolder.commentsText.setVisibility(View.GONE);
            feedHolder.tagIcon.setVisibility(View.VISIBLE);
            feedHolder.livingText.setVisibility(View.GONE);

            if (feedHolder.videoInfoLayout != null) {
                feedHolder.videoInfoLayout.setVisibility(View.VISIBLE);
            }

        } else {

            if (feedHolder.adWebView != null)
                feedHolder.adWebView.setVisibility(View.GONE);
            hideCloseButton(feedHolder);

            feedHolder.coverImage.setVisibility(View.VISIBLE);
            if (feedHolder.videoInfoLayout != null) {
                feedHolder.videoInfoLayout.setVisibility(View.VISIBLE);
            }
            if (feedHolder.adLogoText != null)
                feedHolder.adLogoText.setVisibility(View.GONE);
            if (feedHolder.adTitleText != null)
                feedHolder.adTitleText.setVisibility(View.GONE);
            feedHolder.livingText.setVisibility(View.GONE);
            feedHolder.liveNameText.setVisibility(View.GONE);
            feedHolder.descText.setVisibility(View.VISIBLE);
            feedHolder.coverImage.setRatio(9.0f / 16.0f);
            feedHolder.timeText.setVisibility(View.GONE);
            feedHolder.playCountText.setVisibility(View.GONE);
            feedHolder.commentsText.setVisibility(View.VISIBLE);
            feedHolder.commentsText.setText(UrlUtils.formatCount(profile.getGood_total()));

            feedHolder.tagIcon.setVisibility(View.GONE);
            if (showAvatar) {
                if (!"0".equals(profile.getUid()) && profile.getUid() != null) {
                    feedHolder.tagIcon.setVisibility(View.VISIBLE);
                    loadAvatar(profile.getAvatar(), feedHolder.tagIcon);
                }
            }
        }

        // Second pass: load content now that visibility and ratios are set.
        if (profile.getItem_type() == 3) {
            // Example: 720 x 960 at itemWidth 522 gives 1.333 * 522 = 696; 522 < 696, so the
            // portrait placeholder is used, while a landscape video gets the wide placeholder. The
            // catch retries at a 4:3 height.
            int pHeight = (int) (((float)profile.getHeight() / (float)profile.getWidth()) * itemWidth);
            try {
                if (itemWidth < pHeight)
                    ImageLoader.display(UrlUtils.resolveImageUrl(profile.getPic()), feedHolder.coverImage, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) itemWidth, (int) (((float)profile.getHeight() / (float)profile.getWidth()) * itemWidth));
                else
                    ImageLoader.display(UrlUtils.resolveImageUrl(profile.getPic()), feedHolder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) itemWidth, (int) (((float)profile.getHeight() / (float)profile.getWidth()) * itemWidth));
            } catch (Exception e) {
                e.printStackTrace();
                ImageLoader.display(UrlUtils.resolveImageUrl(profile.getPic()), feedHolder.coverImage, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) itemWidth, (int) (itemWidth * 4f / 3f));

            }
        } else if (profile.getItem_type() == 4) {//活动item
            // The load height matches the 1.55 ratio set in the first pass, e.g. 522 * 1.55 = 809.
            ImageLoader.display(UrlUtils.resolveImageUrl(profile.getPic()), feedHolder.coverImage, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) itemWidth, (int) (1.55f * itemWidth));
        } else if (profile.getItem_type() == 5) {//广告
            // The web view gets the item ratio, or 4:3 when a dimension is zero, the same rule
            // used for the cover.
            if (feedHolder.adWebView != null) {
                if (profile.getHeight() != 0 && profile.getWidth() != 0) {
                    feedHolder.adWebView.setRatio((float) profile.getHeight() / (float) profile.getWidth());
                } else {
                    feedHolder.adWebView.setRatio(4.0f / 3.0f);
                }
            }
            // Hidden by default; shown below only when the page is about to be loaded and the
            // profile's close flag is 1.
            hideCloseButton(feedHolder);
            //拼接url
            if (feedHolder.adWebView != null && !profile.isHasload()) {
                if (profile.getClose() == 1) {
                    showCloseButton(feedHolder);
                }
                // The ad URL is the profile URL after appendAdParams, followed by the common RPC
                // query string.
                String adUrl = UrlUtils.appendAdParams(profile.getUrl()) + RpcHelper.getCommonQuery();

                LogUtils.debug(TAG, "adUrl 1 -- :" + adUrl);
                feedHolder.adWebView.loadUrl(adUrl);

                feedHolder.adWebView.getSettings().setJavaScriptEnabled(true);

                // 设置是否使用内置的缩放控件
                feedHolder.adWebView.getSettings().setBuiltInZoomControls(true);
                // 设置是否应该支持使用其屏幕缩放控件和手势缩放
                feedHolder.adWebView.getSettings().setSupportZoom(true);
                try {
                    feedHolder.adWebView.getSettings().setDomStorageEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On API levels above HONEYCOMB the on-screen zoom buttons are hidden while pinch
                // zoom stays enabled.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    feedHolder.adWebView.getSettings().setDisplayZoomControls(false);
                }

                feedHolder.adWebView.getSettings().setDefaultTextEncodingName("utf-8");
                feedHolder.adWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

                // At 100% progress the row is marked loaded and the web view is re-measured with
                // UNSPECIFIED specs so it can take its content size.
                feedHolder.adWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView webView, int newProgress) {
                        super.onProgressChanged(webView, newProgress);
                        if (newProgress == 100) {
                            //加载完毕
                            profile.setHasload(true);
                            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            feedHolder.adWebView.measure(w, h);
                        }
                    }
                });

                feedHolder.adWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        LogUtils.debug(TAG, "onPageFinished --> position:" + position + " URL :" + url);
                        profile.setHasload(false);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                        AppUtils2.logWithTag(TAG,
                                String.format("shouldOverrideUrlLoading: url:%s ",
                                        new Object[]{s}));
                        if (!s.contains("ixdatia://")) {
                            if (s.startsWith("intent://")) {
                                try {
                                    Intent intent;
                                    intent = Intent.parseUri(s,
                                            Intent.URI_INTENT_SCHEME);
                                    // Adding BROWSABLE and clearing the component and selector
                                    // makes the parsed intent implicit, so it resolves only
                                    // through browsable intent filters.
                                    intent.addCategory("android.intent.category.BROWSABLE");
                                    intent.setComponent(null);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        intent.setSelector(null);
                                    }
                                    // Starting only when at least one activity matches avoids
                                    // ActivityNotFoundException; the cast requires context to be
                                    // an Activity.
                                    if (context.getPackageManager().queryIntentActivities(intent,
                                            0).size() > 0) {
                                        ((Activity) context).startActivityIfNeeded(intent, -1);
                                    }
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else if (s.contains(profile.getUrl())) {
                                statType = "3";
                                statClick = "0";
                                statSource = "1";
                                reportAdStat();
                                s = UrlUtils.appendAdParams(s);
                                LogUtils.debug(TAG, "adUrl --> 2 : " + s);
                                webView.loadUrl(s);
                            } else {
                                statType = "3";
                                statClick = "2";
                                statSource = "1";
                                reportAdStat();
                                IntentUtils.openWebView((Activity) context, "", s, "");
                            }
                        } else {
                            try {
                                Uri sub = Uri.parse(s);
                                Intent intent = new Intent(Intent.ACTION_VIEW, sub);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        LogUtils.debug(TAG, "onReceivedError 1--> position:" + position);
                        profile.setHasload(false);
                        if (profile.errorLoadTime < 5) {
                            profile.errorLoadTime++;
                            feedHolder.adWebView.loadUrl(failingUrl);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request,
                                                WebResourceError error) {
                        // Same shared five-reload limit, reloading the rebuilt ad URL rather than
                        // the failed request's URL.
                        super.onReceivedError(view, request, error);
                        LogUtils.debug(TAG, "onReceivedError 2--> position:" + position);
                        profile.setHasload(false);
                        if (profile.errorLoadTime < 5) {
                            profile.errorLoadTime++;
                            feedHolder.adWebView.loadUrl(UrlUtils.appendAdParams(profile.getUrl()) + RpcHelper.getCommonQuery());
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        // HTTP error responses count against the same five-reload limit.
                        super.onReceivedHttpError(view, request, errorResponse);
                        LogUtils.debug(TAG, "onReceivedHttpError --> position:" + position);
                        profile.setHasload(false);
                        if (profile.errorLoadTime < 5) {
                            profile.errorLoadTime++;
                            feedHolder.adWebView.loadUrl(UrlUtils.appendAdParams(profile.getUrl()) + RpcHelper.getCommonQuery());
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                                   SslError sslError) {
                        // SSL errors also clear hasload and use the same reload counter.
                        super.onReceivedSslError(webView, sslErrorHandler, sslError);
                        LogUtils.debug(TAG, "onReceivedSslError --> position:" + position);
                        profile.setHasload(false);
                        if (profile.errorLoadTime < 5) {
                            profile.errorLoadTime++;
                            feedHolder.adWebView.loadUrl(UrlUtils.appendAdParams(profile.getUrl()) + RpcHelper.getCommonQuery());
                        }
                    }

                });
            } else {
                // Reached when the web view is absent or the page is already marked loaded.
                statType = "3";
                statClick = "1";
                statSource = "1";
                reportAdStat();
            }


            // Ad rows show the app launcher icon in the tag slot instead of an avatar.
            feedHolder.tagIcon.setImageResource(R.drawable.ic_launcher);
            if (feedHolder.adLogoText != null)
                feedHolder.adLogoText.setVisibility(View.VISIBLE);

        } else if (profile.getItem_type() == 6) {//腾讯广告
            // Close button reset first; it is shown only once an ad item exists and the close flag
            // is 1.
            feedHolder.tagIcon.setImageResource(R.drawable.ic_launcher);
            hideCloseButton(feedHolder);
            if (profile.getAdItem() != null) {
                if (profile.getClose() == 1)
                    showCloseButton(feedHolder);
                // Exposure is recorded on each bind that has an ad item, before any image is
                // loaded.
                profile.getAdItem().onExposured(feedHolder.coverImage);
                if (profile.getHeight() != 0 && profile.getWidth() != 0) {
                    // Ad image sized from the item ratio, or 4:3 when a dimension is zero;
                    // bindAdImages may then replace it by ad pattern.
                    ImageLoader.displayAd(UrlUtils.resolveImageUrl(profile.getAdItem().getImgUrl()), feedHolder.coverImage, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) itemWidth, (int) ((float) profile.getHeight() / (float) profile.getWidth() * itemWidth));
                } else {
                    ImageLoader.displayAd(UrlUtils.resolveImageUrl(profile.getAdItem().getImgUrl()), feedHolder.coverImage, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) itemWidth, (int) (itemWidth * 4f / 3f));
                }
                bindAdImages(profile, feedHolder.coverImage, feedHolder.tagIcon, itemWidth);
                if (feedHolder.adLogoText != null)
                    feedHolder.adLogoText.setVisibility(View.VISIBLE);

                // The ad title row is shown only for a non-empty title and hidden otherwise, so
                // recycled holders do not keep a stale title.
                if (feedHolder.adTitleText != null) {
                    if (!TextUtils.isEmpty(profile.getAdItem().getTitle())) {
                        feedHolder.adTitleText.setVisibility(View.VISIBLE);
                        feedHolder.adTitleText.setText(profile.getAdItem().getTitle());
                    } else {
                        feedHolder.adTitleText.setVisibility(View.GONE);
                    }
                }
                // Reports click "1" with source "0" for a bound native ad that already has its ad
                // item.
                statType = "3";
                statClick = "1";
                statSource = "0";
                reportAdStat();
            } else {
                // No ad item yet: a request starts and a placeholder is shown; onADLoaded sets the
                // item and rebinds through notifyDataSetChanged, which takes the branch above.
                // Each bind that still lacks an item starts a new request.
                loadNativeAd(profile, position);

                if (feedHolder.adTitleText != null)
                    feedHolder.adTitleText.setVisibility(View.GONE);
                if (feedHolder.adLogoText != null)
                    feedHolder.adLogoText.setVisibility(View.GONE);
                feedHolder.coverImage.setImageResource(R.drawable.defaut_pic_littlevideo);
            }
        } else {
            // Height is 9/16 of the column width, e.g. 522 -> 293.
            ImageLoader.display(UrlUtils.resolveImageUrl(profile.getPic()), feedHolder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) itemWidth, (int) (9f / (float) 16 * itemWidth));

        }


        // Cover and title taps both go to onItemClick, which chooses the action by item_type.
        feedHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(profile, v);
            }
        });


        feedHolder.descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(profile, v);
            }
        });

        // Opens the user's profile only for a non-empty uid; ad rows reuse this listener too.
        feedHolder.tagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(profile.getUid()))
                    IntentUtils.openUserProfile((Activity) context, profile.getUid(), 0);
            }
        });




    }

    /**
     * On tap, records that feed ads were closed and when, keeps only rows whose item_type is
     * neither 5 nor 6, refreshes the list, then notifies closeListener.
     */
    private void showCloseButton(FeedViewHolder feedHolder) {
        if (feedHolder.closeAdImage != null) {
            feedHolder.closeAdImage.setVisibility(View.VISIBLE);
            feedHolder.closeAdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.onEvent(context, "EVENT_FEED_AD_CLOSE");
                    //添加一个本地记录
                    PreferenceUtils.setShowFeedAd(context, 1);
                    PreferenceUtils.setCloseFeedAdTime(context, DateUtils.getNow());

                    // The filtered rows go into a new list on purpose: setData clears items before
                    // copying, so passing items itself would leave it empty.
                    List<T> datas = items;
                    List<T> videoInfos = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i++) {
                        VideoUserProfile bank = (VideoUserProfile) datas.get(i);
                        if (bank.getItem_type() != 5 && bank.getItem_type() != 6) {
                            videoInfos.add(datas.get(i));
                        }
                    }
                    setData(videoInfos);
                    notifyDataSetChanged();
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });
        }
    }

    /**
     * Null-safe because the header layout may lack the close image.
     */
    private void hideCloseButton(FeedViewHolder feedHolder) {
        if (feedHolder.closeAdImage != null) {
            feedHolder.closeAdImage.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the contents of items without notifying; callers must call notifyDataSetChanged
     * themselves, as the close handler does. A null list makes addAll throw NullPointerException.
     */
    public void setData(List<T> data) {
        items.clear();
        items.addAll(data);
    }

    public void setSource(String sourceName, String sourceId) {
        this.sourceName = sourceName;
        this.sourceId = sourceId;
    }

    /**
     * Takes effect on the next bind of each row.
     */
    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }


    @Override
    public int getDataCount() {
        return items.size();
    }


    @Override
    public void onBindEmptyHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Rows with the uploading or upload-failed placeholder ids do nothing; otherwise the item_type
     * picks the screen to open.
     */
    public void onItemClick(VideoUserProfile profile, View v) {

        LogUtils.info(TAG, "startPlayActivity");
        if (MineSpaceFragment.UPLOADING_VIDEO_ID.equals(profile.getId()) ||
                MineSpaceFragment.UPLOAD_FAILED_VIDEO_ID.equals(profile.getId())) {
            return;
        }
        if (profile.getItem_type() == 3) {
            if (profile.getWidth() == 0 || profile.getHeight() == 0) {
                profile.setWidth(720);
                profile.setHeight(960);
            }
            // Player height fits the full screen width, e.g. 1080 / 720 * 960 = 1440; zero
            // dimensions first fall back to 720 x 960.
            float itemHeight = (AppUtils2.getScreenWidth(context) * 1.0f / (float) profile.getWidth()) * (float) profile.getHeight();
            IntentUtils.openDancePlayLiteWithVideo((Activity) context, profile.convertVideoInfo(), sourceName, sourceId, profile.page, profile.position, itemHeight);
        } else {
            if (profile.getItem_type() == 2) {//直播
                // categoryId is sent as a string, so the default 0 becomes "0".
                IntentUtils.openLivePublishWithSource((Activity) context, categoryId + "", this.sourceName, this.sourceId);
            } else if (profile.getItem_type() == 4) {//点击item
                // For activity cards, type selects the target and val carries its id or URL;
                // unknown types do nothing.
                switch (profile.getType()) {
                    case "1":
                        Intent intent = new Intent(context, DancePlayLiteTinyActivity.class);
                        intent.putExtra("id", profile.getVal());
                        context.startActivity(intent);
                        break;
                    case "2"://话题扎堆页面
                        openMp3Page(profile, "扎堆", "FROM_TYPE_MESSAGE_FEATURED_MP3", "2");
                        break;
                    case "3"://h5页面
                        String url = profile.getVal();

                        try {
                            // Both labels are URL-encoded as UTF-8 before being added to the H5
                            // URL; if encoding fails the page is not opened.
                            url = UrlUtils.buildH5Url(url, URLEncoder.encode("H5活动页", "utf-8"), URLEncoder.encode("扎堆", "utf-8"));
                            IntentUtils.openWebView((Activity) context, profile.getTitle(), url, "");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "4"://个人主页
                        IntentUtils.openUserProfile((Activity) context, profile.getVal(), 27);
                        break;
                    case "5"://专题扎堆页
                        openMp3PageNoType(profile, "专题扎堆页", "FROM_TYPE_MESSAGE_FEATURED_THEME");
                        break;
                    case "6"://精选页话题
                        openMp3Page(profile, "精选页", "FROM_TYPE_MESSAGE_FEATURED", "6");
                        break;
                    default:
                        break;
                }
            } else if (profile.getItem_type() == 5) {
                //广告点击由WebView自身处理
            } else if (profile.getItem_type() == 6) {//原生广告点击
                // Until loadNativeAd has set the ad item, the placeholder has nothing to open.
                if (profile.getAdItem() == null) {
                    return;
                }
                profile.getAdItem().onClicked(v);
                statType = "3";
                statClick = "2";
                statSource = "0";
                reportAdStat();
            } else {
                // Regular videos open the detail player with the adapter's source and the item's
                // page and position.
                IntentUtils.playVideoWithSourceDetail((Activity) context, profile.convertVideoInfo(), this.sourceName, this.sourceId, profile.page, profile.position);
            }
        }
    }

    /**
     * Builds the target model from the profile's val, title and the given from and show types,
     * then opens the example page with a fixed title.
     */
    protected void openMp3Page(VideoUserProfile profile, String itemValue, String fromType, String fromActivity) {
        String title = "推荐页活动";
        TinyMp3ItemModel tinyMp3ItemModel = new TinyMp3ItemModel();
        tinyMp3ItemModel.setId(profile.getVal());
        tinyMp3ItemModel.setFromType(fromType);
        tinyMp3ItemModel.setShowType(fromActivity);
        tinyMp3ItemModel.setName(profile.getTitle());
        IntentUtils.openExampleTinyVideo((Activity) context, tinyMp3ItemModel, title, itemValue);
    }

    /**
     * Like openMp3Page but without a show type, and it opens the simpler activity page.
     */
    protected void openMp3PageNoType(VideoUserProfile profile, String itemValue, String fromType) {
        String title = "推荐页活动";
        TinyMp3ItemModel tinyMp3ItemModel = new TinyMp3ItemModel();
        tinyMp3ItemModel.setId(profile.getVal());
        tinyMp3ItemModel.setFromType(fromType);
        tinyMp3ItemModel.setName(profile.getTitle());
        IntentUtils.openTinyVideoActiveSimple((Activity) context, tinyMp3ItemModel, title, itemValue);
    }


    /**
     * viewType 0 is the header; headerFollows is attached as the view tag before the holder is
     * built, because the holder constructor reads the tag to add one child per follow entry.
     */
    public FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType, View contentView) {
        FeedViewHolder holder;
        if (viewType == 0)//head
        {
            ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_header_attention_fragment, parent, false);
            view.setTag(headerFollows);//传递数据
            holder = new FeedViewHolder(view);
        } else {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, parent, false);
            holder = new FeedViewHolder(v);
        }
        return holder;
    }


    /**
     * The default head goes in first so a recycled view never shows the previous avatar while the
     * new one loads or when the URL is empty.
     */
    private void loadAvatar(String avatarUrl, ImageView avatarView) {
        avatarView.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.displaySimple(UrlUtils.resolveImageUrl(avatarUrl), avatarView, R.drawable.default_round_head, R.drawable.default_round_head);
        }
    }

    /**
     * The cast requires livingText to sit in a RelativeLayout. Example at density 3 with
     * coverHeight 293: 293 - 120 / 2 - 15 = 218 px top margin.
     */
    private void adjustLiveNameMargin(TextView livingText, int coverHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) livingText.getLayoutParams();
        params.topMargin = coverHeight - AppUtils2.dp2px(context, 40) / 2 - AppUtils2.dp2px(context, 5);
        livingText.setLayoutParams(params);
    }

    /**
     * Two columns sharing 12 dp of horizontal spacing: (screenWidth - dp2px(12)) / 2.
     */
    public float getItemWidth() {
        return (screenWidth - AppUtils2.dp2px(context, 12)) / 2f;
    }

    /**
     * Serves both the header and item layouts, so each view field is null when the inflated layout
     * lacks that id; the bind code null-checks only some of them.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout containerLayout;
        public RelativeLayout videoContainer;
        public ImageView tagIcon;
        public DynamicHeightImageView coverImage;
        public DynamicHeightWebView adWebView;
        public TextView descText;
        public TextView timeText;
        public TextView playCountText;
        public TextView livingText;
        public TextView liveNameText;
        public TextView commentsText;
        public ImageView exampleImage;
        public ImageView levelImage;
        public LinearLayout bottomLayout;
        public LinearLayout videoInfoLayout;
        public TextView adLogoText;
        public TextView adTitleText;
        public ImageView closeAdImage;
        public LinearLayout headerContainer;
        public TextView moreText;
        public ImageView bannerImage;//头部banner图

        public View headerTitleView;//头部标题view
        public View contentView;
        public TextView goodTotalText;
        public TextView defaultInfoText;
        public ImageView defaultInfoIcon;
        public ImageView rankIcon;
        public TextView stickLabel;
        public View coverFrame;
        public FeedViewHolder(View itemView) {
            super(itemView);
            if (itemView.findViewById(R.id.rl_container) != null)
                containerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_container);

            if (itemView.findViewById(R.id.rl_video_container) != null)
                videoContainer = (RelativeLayout) itemView.findViewById(R.id.rl_video_container);

            tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);
            coverImage = (DynamicHeightImageView) itemView.findViewById(R.id.iv_cover);
            adWebView = (DynamicHeightWebView) itemView.findViewById(R.id.ad_webView);
            descText = (TextView) itemView.findViewById(R.id.tv_des);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            playCountText = (TextView) itemView.findViewById(R.id.tv_play_count);
            commentsText = (TextView) itemView.findViewById(R.id.tv_comments_count);
            livingText = (TextView) itemView.findViewById(R.id.tvLiving1);
            liveNameText = (TextView) itemView.findViewById(R.id.tv_live_name);
            exampleImage = (ImageView) itemView.findViewById(R.id.iv_example);
            levelImage = (ImageView) itemView.findViewById(R.id.iv_level);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.layout_bottom);
            videoInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_video_info);
            adLogoText = (TextView) itemView.findViewById(R.id.tv_ad_logo);
            adTitleText = (TextView) itemView.findViewById(R.id.tv_ad_title);
            closeAdImage = (ImageView) itemView.findViewById(R.id.iv_close_ad);

            headerContainer = (LinearLayout) itemView.findViewById(R.id.ll_hs_container);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            bannerImage = (ImageView) itemView.findViewById(R.id.iv_banner);

            headerTitleView = itemView.findViewById(R.id.ll_header_title);
            contentView = itemView.findViewById(R.id.sv_content);
            goodTotalText = (TextView) itemView.findViewById(R.id.tv_good_total);
            defaultInfoText = (TextView) itemView.findViewById(R.id.tv_default_info);
            defaultInfoIcon = (ImageView) itemView.findViewById(R.id.iv_default_info);
            rankIcon = (ImageView) itemView.findViewById(R.id.iv_rank);
            stickLabel = (TextView) itemView.findViewById(R.id.tv_stick);
            coverFrame = itemView.findViewById(R.id.rl_cover_frame);

            // Only the header layout has this container; one follow item view is inflated per
            // entry in the list passed through the view tag.
            if (headerContainer != null) {
                //添加headView
                List<RecommendFollowModel> mListModels = (List<RecommendFollowModel>) itemView.getTag();
                if (mListModels != null) {
                    LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
                    for (int i = 0; i < mListModels.size(); i++) {
                        View v = inflater.inflate(R.layout.item_my_attention_header, null);
                        headerContainer.addView(v);
                    }
                }
            }
        }
    }

    /**
     * Replaces the cover at a 4:3 height according to the ad's pattern type: 3 uses the first
     * entry of the image list, 1 also loads the ad icon into the avatar slot, 4 reuses the main
     * image; any other pattern keeps what the caller already displayed.
     */
    public void bindAdImages(VideoUserProfile profile, ImageView cover, ImageView avatar, float itemWidth) {
        NativeADDataRef adData = profile.getAdItem();
        if (profile.getAdItem().getAdPatternType() == 3) {
            GDTLogger.d("show three img ad.");
            ImageLoader.displayAd(UrlUtils.resolveImageUrl(adData.getImgList().get(0)), cover, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) itemWidth, (int) (itemWidth * 4f / 3f));
        } else if (profile.getAdItem().getAdPatternType() == 1) {
            GDTLogger.d("show two img ad.");
            ImageLoader.displaySimple(adData.getIconUrl(), avatar, R.drawable.default_round_head, R.drawable.default_round_head);
            ImageLoader.displayAd(UrlUtils.resolveImageUrl(adData.getImgUrl()), cover, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) itemWidth, (int) (itemWidth * 4f / 3f));
        } else if (adData.getAdPatternType() == 4) {
            GDTLogger.d("show one img ad.");
            ImageLoader.displayAd(UrlUtils.resolveImageUrl(adData.getImgUrl()), cover, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) itemWidth, (int) (itemWidth * 4f / 3f));
        }
    }

    /**
     * Each call creates a new request for this row and stores it on the profile; results come back
     * through the listener below.
     */
    private void loadNativeAd(final VideoUserProfile profile, final int position) {
        adRequestTime = System.currentTimeMillis();

        final NativeAD ad = new NativeAD(context, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> nativeADDataRefs) {
                if (nativeADDataRefs.size() > 0) {
                    // With is_default 0 a random ad is picked from the batch; otherwise the first
                    // one is used.
                    if (profile.getIs_default() == 0) {
                        int i = RandomUtils.nextRandomInt(nativeADDataRefs.size());
                        LogUtils.debug(TAG, " size :" + nativeADDataRefs.size() + " i :" + i + " -- title:" + nativeADDataRefs.get(i).getTitle());
                        // Clamps an index equal to the batch size to the last index, e.g. size 5
                        // and i 5 gives 4.
                        if (i == nativeADDataRefs.size())
                            i = nativeADDataRefs.size() - 1;
                        profile.setAdItem(nativeADDataRefs.get(i));
                    } else {
                        profile.setAdItem(nativeADDataRefs.get(0));
                    }

                    LogUtils.debug(TAG, "原生广告加载成功:" + (System.currentTimeMillis() - adRequestTime));
                } else {
                    Log.i(TAG, "NOADReturn");
                }
                // Click "0" is reported and the list is rebound even when the batch is empty, in
                // which case the row keeps no ad item.
                statType = "3";
                statClick = "0";
                statSource = "0";
                reportAdStat();

                notifyDataSetChanged();
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
                //广告加载失败，默认无广告
                VideoUserProfile.clone((VideoUserProfile) items.get(position), (VideoUserProfile) items.get(items.size() - 1));
                notifyDataSetChanged();
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                //	提供广告状态变化的回调，包括isAppAD、App下载状态、视频广告的下载状态
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError error) {
                Log.i(TAG, String.format("onADError, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
                //广告加载失败，默认无广告
                VideoUserProfile.clone((VideoUserProfile) items.get(position), (VideoUserProfile) items.get(items.size() - 1));
                notifyDataSetChanged();
            }
        });
        //拉取广告个数，默认5个
        int pullNum = profile.getPull_num();
        // A pull count of zero or less falls back to 5, e.g. 0 -> 5 and 3 -> 3.
        int pnum = pullNum <= 0 ? 5 : pullNum;
        //设置广告打开方式
        ad.setBrowserType(BrowserType.Default);
        //设置 APP 下载 类广告的二次确认框。（非 APP 下载类则无视该设置）
        ad.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        //	加载广告
        ad.loadAD(pnum);

        profile.setNativeAD(ad);
    }

    /**
     * Sends the current stat fields asynchronously; both callbacks are empty, so the result and
     * any failure are ignored.
     */
    private void reportAdStat() {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().adStat(statPage, statType, statClick, statExtra, statSource).enqueue(new DnsFallbackCallBack<ActiveModel>() {
            @Override
            public void onCFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {
            }

            @Override
            public void onCResponse(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> response) {
            }
        });
    }

    /**
     * Implemented by the host to react once ad rows have been removed.
     */
    public interface OnAdCloseListener {
        public void onClose();
    }

}
