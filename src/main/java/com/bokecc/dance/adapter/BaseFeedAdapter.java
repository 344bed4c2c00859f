/*
 * Binds a two-column RecyclerView feed of VideoUserProfile rows. Each row's item_type picks its
 * layout (plain video, image, named, big cover, native ad or web ad), and the same type routes
 * clicks to playback, category, link or ad handlers. Native ad rows start as placeholders and
 * request ads from the ad SDK. Once a callback stores an ad on the profile and refreshes the list,
 * the row rebinds with it; on failure the row is overwritten from the list's last row. Web ad rows
 * load an HTML page into an in-row WebView and intercept its navigation. The ad statistics fields
 * are state shared by the whole adapter: each reporting site sets category, action and result,
 * then calls reportAdStat, which reads them at once.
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
import com.bokecc.dance.models.DanceTinyPagerData;
import com.bokecc.dance.models.VideoAttentionModel;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.models.Videoinfo;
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
 * Subclasses supply the layout used for both the header view and view type 0 rows; every other
 * view type uses the shared feed row layout and FeedViewHolder. The binders cast each item to
 * VideoUserProfile, and buildPagerData casts to VideoAttentionModel or Videoinfo, so T must be a
 * type those casts accept.
 */
public abstract class BaseFeedAdapter<T> extends HeaderAdapterWrapper<RecyclerView.ViewHolder> {

    /**
     * Built from the runtime class, so log lines name the concrete subclass rather than this base
     * class.
     */
    protected final String logTag = getClass().getSimpleName();

    /**
     * Public and refilled in place by setItems and clearItems, so anyone holding this reference
     * sees the new contents without reassigning it.
     */
    public List<T> items = new ArrayList<>();
    protected String pageName;
    protected String pageId;
    public Context context;
    /**
     * Both values are computed once in the constructor, so a later change in screen width is not
     * picked up. coverHeight is used only to position the label text in named rows.
     */
    private int screenWidth;
    private int coverHeight;
    private boolean showAvatar = false;
    /**
     * Rows per page when buildPagerData derives page numbers; with 30, indexes 0 to 29 fall on
     * page 1.
     */
    protected int pageSize = 30; // 一页包含多少视频

    private HeaderAdapterWrapper.HeaderItem headerItem;
    private AdCloseListener adCloseListener;
    protected View headerView;

    /**
     * The layout from getLayoutId is inflated both for the header and for view type 0 rows, and
     * createItemViewHolder wraps only the latter.
     */
    protected abstract int getLayoutId();
    protected abstract RecyclerView.ViewHolder createItemViewHolder(View view);

    public BaseFeedAdapter(Context context) {
        super(context);
        this.context = context;
        screenWidth = AppUtils2.getScreenWidth(context);
        // 0.5625 is 9/16. With a 1080 px screen and 12 dp = 36 px, the column is (1080 - 36) / 2 =
        // 522 and the cover height is 293.
        coverHeight = (int) (getColumnWidth() * 0.5625f);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Does not notify the RecyclerView; the caller must refresh it afterwards.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Copies into the existing list instead of replacing it, and the caller must notify
     * afterwards. Passing items itself would clear it before the copy and leave it empty.
     */
    public void setItems(List<T> data) {
        items.clear();
        items.addAll(data);
    }

    /**
     * These two values are passed along with every playback, category screen and pager entry
     * started from this adapter.
     */
    public void setPageInfo(String pageName, String pageId) {
        this.pageName = pageName;
        this.pageId = pageId;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Read by video and image rows at bind time, so a change shows only after the next bind or
     * refresh.
     */
    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    /**
     * The header view is inflated only on the first call. Each call removes header slot 0 and then
     * re-adds the one HeaderItem built with id 0, so repeated calls reuse the same view and item.
     * The refresh makes the change visible.
     */
    public void updateHeader() {
        if (headerView == null)
            headerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        initHeader();
        if (headerItem == null && headerView != null) {
            headerItem = new HeaderAdapterWrapper.HeaderItem<RecyclerView.ViewHolder>(0,
                    new RecyclerView.ViewHolder(headerView) {
                        @Override
                        public String toString() {
                            return super.toString();
                        }
                    });
        }
        if (headerItem != null) {
            addHeader(headerItem);
            notifyDataSetChanged();
        }
    }

    private void initHeader() {
        removeHeader(getHeader(0));
    }

    /**
     * View type 0 is built from the subclass layout through createItemViewHolder. Every other type
     * gets the shared row layout, which is what onBindItemViewHolder expects when it casts to
     * FeedViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, View headerView) {
        RecyclerView.ViewHolder holder  = null;
        if (viewType == 0) {
            holder = createItemViewHolder((ViewGroup)(LayoutInflater.from(getContext()).inflate(getLayoutId(), parent, false)));
        } else {
            View layout =
                    LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, parent, false);
            holder = new FeedViewHolder(layout);
        }
        return holder;
    }

    /**
     * A holder may have shown a different item type before it was recycled, so each bind method
     * sets the visibility of every view it uses instead of relying on layout defaults.
     */
    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Feed Holder
        final FeedViewHolder itemViewHolder = (FeedViewHolder) viewHolder;

        // The title is set before dispatch, even for types whose bind method then hides the
        // description.
        VideoUserProfile profile = (VideoUserProfile)items.get(position);
        itemViewHolder.descText.setText(profile.getTitle());

        float imageWidth = getColumnWidth();

        // Type 6 uses the native ad SDK and type 5 an HTML WebView; 3, 2 and 4 are image, named
        // and big-cover rows. Any other value, including 0, is bound as a plain video.
        switch (profile.getItem_type()) {

            case 6:
                bindAdItem(position, itemViewHolder, profile, imageWidth);
                break;

            case 5:
                bindWebAdItem(position, itemViewHolder, profile);
                break;

            case 3:
                bindImageItem(itemViewHolder, profile, imageWidth);
                break;

            case 2:
                bindNamedItem(itemViewHolder, profile, imageWidth);
                break;

            case 4:
                bindBigCoverItem(itemViewHolder, profile, imageWidth);
                break;

            default:
                bindVideoItem(itemViewHolder, profile, imageWidth);
                break;
        }

        // Cover and description taps both go through onItemClick, which switches on item type
        // again. The listeners are replaced on every bind, so a recycled holder never acts on a
        // previous row's profile.
        itemViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(profile, v);
            }
        });

        itemViewHolder.descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(profile, v);
            }
        });

        // Opens the user space only when the uid is non-empty; context must be an Activity for the
        // cast.
        itemViewHolder.tagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(profile.getUid())) {
                    // 打开用户空间
                    IntentUtils.openUserProfile((Activity)context, profile.getUid(), 0);
                }
            }
        });
    }

    /**
     * Shows a 16:9 cover with the formatted good_total count. When showAvatar is on and the uid is
     * neither null nor "0", the uploader's avatar appears in tagIcon.
     */
    private void bindVideoItem(final FeedViewHolder itemViewHolder,
                               final VideoUserProfile profile, float imageWidth) {

        if (itemViewHolder.adWebView != null)
            itemViewHolder.adWebView.setVisibility(View.GONE);

        hideCloseButton(itemViewHolder);

        itemViewHolder.coverImage.setVisibility(View.VISIBLE);

        // 信息区域
        if (itemViewHolder.videoInfoLayout != null)
            itemViewHolder.videoInfoLayout.setVisibility(View.VISIBLE);

        if (itemViewHolder.adLogoText != null)
            itemViewHolder.adLogoText.setVisibility(View.GONE);
        if (itemViewHolder.adTitleText != null)
            itemViewHolder.adTitleText.setVisibility(View.GONE);
        itemViewHolder.livingText.setVisibility(View.GONE);
        itemViewHolder.liveNameText.setVisibility(View.GONE);
        itemViewHolder.descText.setVisibility(View.VISIBLE);
        // setRatio makes the view's height follow its width, matching the 16:9 size requested from
        // the image loader below.
        itemViewHolder.coverImage.setRatio(0.5625f);
        itemViewHolder.timeText.setVisibility(View.GONE);
        itemViewHolder.playCountText.setVisibility(View.GONE);
        itemViewHolder.commentCountText.setVisibility(View.VISIBLE);
        itemViewHolder.commentCountText.setText(UrlUtils.formatCount(profile.getGood_total()));

        itemViewHolder.tagIcon.setVisibility(View.GONE);

        if (showAvatar && !"0".equals(profile.getUid()) && profile.getUid() != null) {
            itemViewHolder.tagIcon.setVisibility(View.VISIBLE);
            loadAvatar(profile.getAvatar(), itemViewHolder.tagIcon);
        }

        // The image is requested at column size, for example 522 x 293 for a 522 px column, with
        // the same drawable used as placeholder and error image.
        ImageLoader.loadImageWithSize(
                UrlUtils.getFullUrl(profile.getPic()),
                itemViewHolder.coverImage, R.drawable.defaut_pic,
                R.drawable.defaut_pic,
                (int) imageWidth,
                (int) (imageWidth * 0.5625f));

    }

    /**
     * One timestamp serves every row, and each loadNativeAd call overwrites it. The logged load
     * time is therefore measured from the latest request.
     */
    long adLoadStartTime;
    /**
     * Renders a native ad row in two phases. With no ad stored on the profile yet, it shows a
     * placeholder and calls loadNativeAd. After the SDK callback stores an ad and refreshes the
     * list, the next bind takes the loaded branch: it reports exposure to the SDK, loads the ad
     * images and shows logo and title.
     */
    private void bindAdItem(final int position, final FeedViewHolder itemViewHolder,
                            final VideoUserProfile profile, float imageWidth) {

        if (itemViewHolder.adWebView != null)
            itemViewHolder.adWebView.setVisibility(View.GONE);

        itemViewHolder.descText.setVisibility(View.GONE);
        itemViewHolder.liveNameText.setVisibility(View.GONE);

        // The aspect comes from the profile's own height over width. When either is 0 it falls
        // back to 4:3 portrait (1.3333334) instead of a zero, infinite or NaN ratio.
        if (profile.getHeight() != 0 && profile.getWidth() != 0)
            itemViewHolder.coverImage.setRatio((float)profile.getHeight() / (float)profile.getWidth());
        else
            itemViewHolder.coverImage.setRatio(1.3333334f);

        itemViewHolder.coverImage.setVisibility(View.VISIBLE);

        if (itemViewHolder.adLogoText != null)
            itemViewHolder.adLogoText.setVisibility(View.VISIBLE);
        if (itemViewHolder.adTitleText != null)
            itemViewHolder.adTitleText.setVisibility(View.GONE);

        itemViewHolder.timeText.setVisibility(View.GONE);
        itemViewHolder.playCountText.setVisibility(View.GONE);
        itemViewHolder.commentCountText.setVisibility(View.GONE);

        itemViewHolder.tagIcon.setVisibility(View.VISIBLE);
        itemViewHolder.livingText.setVisibility(View.GONE);

        if (itemViewHolder.videoInfoLayout != null)
            itemViewHolder.videoInfoLayout.setVisibility(View.VISIBLE);

        itemViewHolder.tagIcon.setImageResource(R.drawable.ic_launcher);
        // Hidden first so a recycled holder never keeps a close button; it is shown again only for
        // a loaded ad whose close flag is 1.
        hideCloseButton(itemViewHolder);

        if (profile.getAdItem() != null) { // 广告数据已加载
            if (profile.getClose() == 1) {
                showCloseButton(itemViewHolder);
            }

            // onExposured runs on every bind that finds a loaded ad, so scrolling the row back
            // into view calls it again.
            profile.getAdItem().onExposured(itemViewHolder.coverImage);// 需要调用onExposured接口

            // The height follows the profile's ratio. A 720 x 1280 ad in a 522 px column requests
            // 522 x 928; without a size, the 4:3 fallback requests 522 x 696.
            if (profile.getHeight() != 0 && profile.getWidth() != 0)
                ImageLoader.loadBitmapWithSize(
                        UrlUtils.getFullUrl(profile.getAdItem()
                                .getImgUrl()), itemViewHolder.coverImage,
                        R.drawable.defaut_pic_littlevideo,
                        R.drawable.defaut_pic_littlevideo,
                        (int) (imageWidth),
                        (int) (((float)profile.getHeight() / (float)profile.getWidth()) * imageWidth));
            else
                ImageLoader.loadBitmapWithSize(UrlUtils.getFullUrl(profile.getAdItem()
                        .getImgUrl()), itemViewHolder.coverImage,
                        R.drawable.defaut_pic_littlevideo,
                        R.drawable.defaut_pic_littlevideo,
                        (int) (imageWidth),
                        (int) (imageWidth * 1.3333334f));


            // bindAdImages then loads by ad pattern. For patterns 1, 3 and 4 it issues another
            // load into the same cover at 4:3, and for pattern 1 it replaces the launcher icon on
            // tagIcon with the ad's icon.
            bindAdImages(profile, itemViewHolder.coverImage, itemViewHolder.tagIcon,
                    imageWidth);

            if (itemViewHolder.adLogoText != null) {
                AppUtils2.setDrawableLeft(itemViewHolder.adLogoText, R.drawable.tsa_ad_logo, context);
                itemViewHolder.adLogoText.setVisibility(View.VISIBLE);
            }

            if (itemViewHolder.adTitleText != null) {
                if (!TextUtils.isEmpty(profile.getAdItem().getTitle())) {
                    itemViewHolder.adTitleText.setVisibility(View.VISIBLE);
                    itemViewHolder.adTitleText.setText(profile.getAdItem()
                            .getTitle());
                } else {
                    itemViewHolder.adTitleText.setVisibility(View.GONE);
                }
            }

            // This bind of a loaded ad is reported with action "1" and result "0".
            adStatCategory = "3";
            adStatAction = "1";
            adStatResult = "0";
            reportAdStat();

        } else { // 发起广告请求
            // The request answers asynchronously, and until then the row shows only the
            // placeholder, with no logo or title. Any bind of this row before the answer arrives
            // starts another request.
            loadNativeAd(profile, position);

            if (itemViewHolder.adTitleText != null)
                itemViewHolder.adTitleText.setVisibility(View.GONE);

            if (itemViewHolder.adLogoText != null) {
                itemViewHolder.adLogoText.setVisibility(View.GONE);
            }

            itemViewHolder.coverImage
                    .setImageResource(R.drawable.defaut_pic_littlevideo);// 加载默认图
        }


    }

    /**
     * Shows an HTML ad in the row's WebView and hides the cover and info bar. The page is loaded
     * only when the WebView exists and the profile is not marked as loaded; otherwise only a stat
     * report is sent.
     */
    private void bindWebAdItem(final int position, final FeedViewHolder
            itemViewHolder, final VideoUserProfile profile) {
        if (itemViewHolder.adWebView != null) {
            itemViewHolder.adWebView.setVisibility(View.VISIBLE);
        }
        itemViewHolder.descText.setVisibility(View.GONE);

        itemViewHolder.liveNameText.setVisibility(View.GONE);
        // The cover gets a ratio even though it is hidden here. The same ratio, with the same 4:3
        // fallback, is applied to the WebView below so it reserves the right height.
        if (profile.getHeight() != 0 && profile.getWidth() != 0)
            itemViewHolder.coverImage.setRatio((float)profile.getHeight() / (float)profile.getWidth());
        else
            itemViewHolder.coverImage.setRatio(1.3333334f);
        itemViewHolder.coverImage.setVisibility(View.GONE);
        if (itemViewHolder.adLogoText != null)
            itemViewHolder.adLogoText.setVisibility(View.VISIBLE);
        if (itemViewHolder.adTitleText != null)
            itemViewHolder.adTitleText.setVisibility(View.GONE);
        itemViewHolder.timeText.setVisibility(View.GONE);
        itemViewHolder.playCountText.setVisibility(View.GONE);
        itemViewHolder.commentCountText.setVisibility(View.GONE);
        itemViewHolder.tagIcon.setVisibility(View.VISIBLE);
        itemViewHolder.livingText.setVisibility(View.GONE);

        if (itemViewHolder.videoInfoLayout != null)
            itemViewHolder.videoInfoLayout.setVisibility(View.GONE);


        if (itemViewHolder.adWebView != null) {
            if (profile.getHeight() != 0 && profile.getWidth() != 0)
                itemViewHolder.adWebView.setRatio((float)profile.getHeight() / (float)profile.getWidth());
            else
                itemViewHolder.adWebView.setRatio(1.3333334f);
        }

        hideCloseButton(itemViewHolder);
        // The close button is shown only on the load path, so a row that skips loading keeps it
        // hidden even when its close flag is 1.
        if ( itemViewHolder.adWebView != null && !profile.isHasload()) {// 加载过就不用再加载了
            if (profile.getClose() == 1) {
                showCloseButton(itemViewHolder);
            }

            // The URL is rebuilt the same way in three of the error handlers below, so a change to
            // how it is built has to be made in all of those places too.
            String adUrl = UrlUtils.getAdUrl(profile.getUrl()) + RpcHelper
                    .getCommonQuery();
            LogUtils.debug(logTag,"adUrl 1 -- :" + adUrl);
            itemViewHolder.adWebView.loadUrl(adUrl);
            itemViewHolder.adWebView.getSettings().setJavaScriptEnabled(true);
            itemViewHolder.adWebView.getSettings().setBuiltInZoomControls(true);
            itemViewHolder.adWebView.getSettings().setSupportZoom(true);
            // Wrapped so that a failure here only logs and the remaining settings are still
            // applied.
            try {
                itemViewHolder.adWebView.getSettings().setDomStorageEnabled(true);
            } catch (Exception e){
                e.printStackTrace();
            }
            // Pinch zoom stays enabled through setSupportZoom and setBuiltInZoomControls, while
            // the on-screen zoom buttons are hidden on newer API levels.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                itemViewHolder.adWebView.getSettings().setDisplayZoomControls(false);//不显示webview缩放按钮
            }
            itemViewHolder.adWebView.getSettings().setDefaultTextEncodingName("utf-8"); //设置文本编码
            itemViewHolder.adWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);//webview是否可以启动js的window.open方法，与js对应
            itemViewHolder.adWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // At 100% progress the profile is marked as loaded. The WebView is then
                    // measured with unspecified specs so it can size itself to the finished
                    // content.
                    if (newProgress == 100) {
                        profile.setHasload(true);
                        int w = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        itemViewHolder.adWebView.measure(w, h);
                    }
                }
            });

            itemViewHolder.adWebView.setWebViewClient(new WebViewClient(){

                // Sets the loaded flag back to false. bindWebAdItem reloads the page on any later
                // bind while this flag is false.
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogUtils.debug(logTag, "onPageFinished --> position:" + position + " URL :" + url);
                    profile.setHasload(false);
                }

                public boolean shouldOverrideUrlLoading(WebView view, String s) {

                    AppUtils2.logWithTag(logTag, String.format("shouldOverrideUrlLoading: url:%s ", s));

                    // The scheme may appear anywhere in the URL. Any failure to start the
                    // activity, such as no handler, is only logged.
                    if (s.contains("ixdatia://")) {
                        try {
                            Uri parse = Uri.parse(s);
                            Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (s.startsWith("intent://")) {

                        try {
                            // Component and selector are cleared so the parsed intent can resolve
                            // only through BROWSABLE intent filters. It starts only when at least
                            // one activity matches, and a malformed URI is logged and ignored.
                            Intent intent = Intent
                                    .parseUri(
                                            s,
                                            Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            if (context.getPackageManager()
                                    .queryIntentActivities(intent, 0)
                                    .size() > 0) {
                                ((Activity)context).startActivityIfNeeded(
                                        intent, -1);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else if (s.contains(profile.getUrl())) {
                        // 广告上报
                        adStatCategory = "3";
                        adStatAction = "0";
                        adStatResult = "1";
                        reportAdStat();

                        // A link that contains the ad's own URL reports action "0" with result
                        // "1", then reloads inside the row through UrlUtils.getAdUrl.
                        String adUrl = UrlUtils.getAdUrl(s);
                        LogUtils.debug(logTag,"adUrl --> 2 : " + adUrl);
                        view.loadUrl(adUrl);
                    } else {
                        // 广告上报
                        adStatCategory = "3";
                        // Any other link reports action "2" with result "1" and opens in the app's
                        // web view screen with empty title and extra arguments.
                        adStatAction = "2";
                        adStatResult = "1";
                        reportAdStat();

                        IntentUtils.openWebView((Activity)context, "", s, "");
                    }
                    return true;
                }

                // This older callback retries the failing URL itself, while the overloads below
                // reload the rebuilt ad URL. All four error handlers increment the same
                // errorLoadTime on the profile, so together they retry only while it is below 5.
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    LogUtils.debug(logTag, "onReceivedError 1--> position:" + position);
                    profile.setHasload(false);
                    if (profile.errorLoadTime < 5) {
                        profile.errorLoadTime++;
                        itemViewHolder.adWebView.loadUrl(failingUrl);
                    }
                }

                // Clears the loaded flag so a rebind would also reload, then spends one of the
                // shared retries.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    LogUtils.debug(logTag, "onReceivedError 2--> position:" + position);
                    profile.setHasload(false);
                    if (profile.errorLoadTime < 5) {
                        profile.errorLoadTime++;
                        itemViewHolder.adWebView.loadUrl(UrlUtils.getAdUrl(profile.getUrl()) +
                                RpcHelper
                                        .getCommonQuery());
                    }
                }

                // HTTP error responses take the same clear-and-retry path as the other errors.
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    LogUtils.debug(logTag, "onReceivedHttpError --> position:" + position);
                    profile.setHasload(false);
                    if (profile.errorLoadTime < 5) {
                        profile.errorLoadTime++;
                        itemViewHolder.adWebView.loadUrl(UrlUtils.getAdUrl(profile.getUrl()) +
                                RpcHelper
                                        .getCommonQuery());
                    }
                }

                // SSL errors also clear the flag and reload the ad URL while the shared counter
                // allows.
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                    LogUtils.debug(logTag, "onReceivedSslError --> position:" + position);
                    profile.setHasload(false);
                    if (profile.errorLoadTime < 5) {
                        profile.errorLoadTime++;
                        itemViewHolder.adWebView.loadUrl(UrlUtils.getAdUrl(profile.getUrl()) +
                                RpcHelper
                                        .getCommonQuery());
                    }
                }
            });
        } else {
            // Already loaded, or no WebView in the layout: nothing is reloaded, and action "1"
            // with result "1" is reported on this bind.
            adStatCategory = "3";
            adStatAction = "1";
            adStatResult = "1";
            reportAdStat();
        }

        // Set after the branch, so the load path and the already-loaded path both end with the
        // launcher icon and the ad logo.
        itemViewHolder.tagIcon.setImageResource(R.drawable.ic_launcher);
        if (itemViewHolder.adLogoText != null)
            itemViewHolder.adLogoText.setVisibility(View.VISIBLE);

    }

    /**
     * Shows only a tall cover at a height-to-width ratio of 1.55, with no text, avatar or info
     * bar. A 522 px column requests 522 x 809.
     */
    private void bindBigCoverItem(final FeedViewHolder itemViewHolder, final VideoUserProfile
            profile, final float imagewidth) {
        if(itemViewHolder.adWebView != null) {
            itemViewHolder.adWebView.setVisibility(View.GONE);
        }
        itemViewHolder.descText.setVisibility(View.GONE);
        if (itemViewHolder.adLogoText != null)
            itemViewHolder.adLogoText.setVisibility(View.GONE);
        if (itemViewHolder.adTitleText != null)
            itemViewHolder.adTitleText.setVisibility(View.GONE);
        itemViewHolder.liveNameText.setVisibility(View.GONE);
        itemViewHolder.coverImage.setRatio(1.55f);
        itemViewHolder.coverImage.setVisibility(View.VISIBLE);

        itemViewHolder.timeText.setVisibility(View.GONE);
        itemViewHolder.playCountText.setVisibility(View.GONE);
        itemViewHolder.commentCountText.setVisibility(View.GONE);
        itemViewHolder.tagIcon.setVisibility(View.GONE);
        itemViewHolder.livingText.setVisibility(View.GONE);

        if (itemViewHolder.videoInfoLayout != null)
            itemViewHolder.videoInfoLayout.setVisibility(View.GONE);

        hideCloseButton(itemViewHolder);

        ImageLoader.loadImageWithSize(
                UrlUtils.getFullUrl(profile.getPic()),
                itemViewHolder.coverImage, R.drawable.defaut_pic_littlevideo,
                R.drawable.defaut_pic_littlevideo,
                (int) imagewidth,
                (int) (imagewidth * 1.55f));
    }

    /**
     * Shows a 16:9 cover with the profile name and the living label. setTextTopMargin places the
     * label using coverHeight, which is fixed at construction rather than taken from this row.
     */
    private void bindNamedItem(final FeedViewHolder itemViewHolder,
                               final VideoUserProfile profile, float imagewidth) {
        if (itemViewHolder.adWebView != null) {
            itemViewHolder.adWebView.setVisibility(View.GONE);
        }
        itemViewHolder.descText.setVisibility(View.GONE);
        if (itemViewHolder.adLogoText != null)
            itemViewHolder.adLogoText.setVisibility(View.GONE);
        if (itemViewHolder.adTitleText != null)
            itemViewHolder.adTitleText.setVisibility(View.GONE);

        itemViewHolder.liveNameText.setText(profile.getName());
        itemViewHolder.liveNameText.setVisibility(View.VISIBLE);
        itemViewHolder.coverImage.setRatio(0.5625f);
        itemViewHolder.coverImage.setVisibility(View.VISIBLE);
        itemViewHolder.timeText.setVisibility(View.GONE);
        itemViewHolder.playCountText.setVisibility(View.GONE);
        itemViewHolder.commentCountText.setVisibility(View.GONE);
        itemViewHolder.livingText.setVisibility(View.VISIBLE);
        setTextTopMargin(itemViewHolder.livingText, coverHeight);
        itemViewHolder.tagIcon.setVisibility(View.GONE);
        if (itemViewHolder.videoInfoLayout != null)
            itemViewHolder.videoInfoLayout.setVisibility(View.VISIBLE);

        hideCloseButton(itemViewHolder);
        ImageLoader.loadImageWithSize(
                UrlUtils.getFullUrl(profile.getPic()),
                itemViewHolder.coverImage, R.drawable.defaut_pic,
                R.drawable.defaut_pic,
                (int) imagewidth,
                (int) (imagewidth * 0.5625f));
    }

    /**
     * 图片
     */
    private void bindImageItem(final FeedViewHolder itemViewHolder,
                               final VideoUserProfile profile, float imageWidth) {
        if (itemViewHolder.adWebView != null) {
            itemViewHolder.adWebView.setVisibility(View.GONE);
        }
        itemViewHolder.descText.setVisibility(View.GONE);

        itemViewHolder.liveNameText.setVisibility(View.GONE);
        if (itemViewHolder.adLogoText != null)
            itemViewHolder.adLogoText.setVisibility(View.GONE);
        if (itemViewHolder.adTitleText != null)
            itemViewHolder.adTitleText.setVisibility(View.GONE);

        // The 736 rewrite and the 720 x 960 default below are written back to the profile.
        // playVideoScaled and later binds therefore see the corrected size.
        if (profile.getWidth() == 736) { // 宽度 736 按 720 处理
            profile.setWidth(720);
        }
        if (profile.getWidth() == 0 || profile.getHeight() == 0) {
            profile.setWidth(720);
            profile.setHeight(960);
        }
        // Height over width: the 720 x 960 default gives 1.333, and a 1280 x 720 image gives
        // 0.5625.
        itemViewHolder.coverImage.setRatio((float)profile.getHeight() / (float)profile.getWidth());
        itemViewHolder.coverImage.setVisibility(View.VISIBLE);
        itemViewHolder.timeText.setVisibility(View.GONE);
        itemViewHolder.playCountText.setVisibility(View.GONE);
        itemViewHolder.commentCountText.setVisibility(View.VISIBLE);
        itemViewHolder.commentCountText.setText(UrlUtils.formatCount(profile.getGood_total()));

        itemViewHolder.tagIcon.setVisibility(View.GONE);
        if(showAvatar) {
            if (!"0".equals(profile.getUid()) && profile.getUid() != null) {
                itemViewHolder.tagIcon.setVisibility(View.VISIBLE);
                loadAvatar(profile.getAvatar(),
                        itemViewHolder.tagIcon);
            }
        } else {
            itemViewHolder.tagIcon.setVisibility(View.GONE);
        }

        itemViewHolder.livingText.setVisibility(View.GONE);
        if (itemViewHolder.videoInfoLayout != null)
            itemViewHolder.videoInfoLayout.setVisibility(View.VISIBLE);

        hideCloseButton(itemViewHolder);

        // mockHeight is the cover's pixel height at this column width. 960 / 720 * 522 = 696 is
        // taller than the 522 width, so it uses the portrait placeholder; 720 / 1280 * 522 = 293
        // uses the default one.
        int mockHeight = (int) (((float)profile.getHeight() / (float)profile.getWidth()) * imageWidth);
        int imageItemFullWidth = (int) imageWidth;

        try {
            if (imageItemFullWidth < mockHeight) { // 竖图使用默认的littlevideo
                ImageLoader.loadImageWithSize(
                        UrlUtils.getFullUrl(profile.getPic()),
                        itemViewHolder.coverImage, R.drawable.defaut_pic_littlevideo,
                        R.drawable.defaut_pic_littlevideo,
                        (int) imageWidth,
                        (int) (((float)profile.getHeight() / (float)profile.getWidth()) * imageWidth));
            } else {
                ImageLoader.loadImageWithSize(
                        UrlUtils.getFullUrl(profile.getPic()),
                        itemViewHolder.coverImage, R.drawable.defaut_pic,
                        R.drawable.defaut_pic,
                        (int) imageWidth,
                        (int) ((float)profile.getHeight() / (float)profile.getWidth() * imageWidth));//加载图片
            }
        } catch (Exception e) {
            // Any exception from the loads above falls back to a 4:3 portrait request using the
            // portrait placeholder.
            e.printStackTrace();
            ImageLoader.loadImageWithSize(
                    UrlUtils.getFullUrl(profile.getPic()),
                    itemViewHolder.coverImage, R.drawable.defaut_pic_littlevideo,
                    R.drawable.defaut_pic_littlevideo,
                    (int) imageWidth,
                    (int) (1.3333334f * imageWidth));

        }
    }

    /**
     * Rows whose id matches one of MineSpaceFragment's uploading or upload-failed ids ignore taps.
     * Type 5 does nothing here; taps inside a web ad reach shouldOverrideUrlLoading instead.
     */
    public void onItemClick(VideoUserProfile profile, View view) {
        LogUtils.info(logTag, "startPlayActivity");

        String id = profile.getId();

        if(MineSpaceFragment.UPLOADING_VIDEO_ID.equals(id) || MineSpaceFragment.UPLOAD_FAILED_VIDEO_ID.equals(id))
            return;
        switch (profile.getItem_type()) {
            case 3:
                playVideoScaled(profile);
                break;
            case 2:
                openCategory();
                break;
            case 4:
                openLink(profile);
                break;

            case 6:
                clickAd(profile, view);
                break;

            case 5:
                break;

            default:
                playVideo(profile);
                break;
        }
    }

    /**
     * Uses this adapter's page name and id plus the profile's own page and position fields as the
     * source details of the playback.
     */
    private void playVideo(VideoUserProfile profile) {
        IntentUtils.playVideoWithSourceDetail(
                (Activity)context,
                profile.convertVideoInfo(),
                pageName,
                pageId,
                profile.page,
                profile.position
        );
    }

    /**
     * Until loadNativeAd has set the ad item, the placeholder has nothing to open.
     */
    private void clickAd(VideoUserProfile profile, View v) {
        if (profile.getAdItem() == null) {
            return;
        }
        // The SDK handles the click from the tapped view, and action "2" with result "0" is
        // reported afterwards.
        profile.getAdItem()
                .onClicked(v);// 点击跳转
        adStatCategory = "3";
        adStatAction = "2";
        adStatResult = "0";
        reportAdStat();
    }

    /**
     * Switches on the profile's type string, with val holding the target id or URL. "1" opens
     * DancePlayLiteTinyActivity with that id, while "2", "5" and "6" open TinyMp3ItemModel pages.
     * "3" opens a web page and "4" a user space; any other value does nothing.
     */
    private void openLink(VideoUserProfile profile) {
        switch (profile.getType()) {

            case "1":
                Intent intent = new Intent(context, DancePlayLiteTinyActivity.class);
                intent.putExtra("id", profile.getVal());
                context.startActivity(intent);
                break;

            case "2":
                openMp3PageWithType(profile, "扎堆", "FROM_TYPE_MESSAGE_FEATURED_MP3", "2");
                break;

            case "3":
                String url = profile.getVal();
                try {
                    // Both source labels are URL-encoded as UTF-8 before being appended. Java
                    // always supports UTF-8, so the catch only logs.
                    url = UrlUtils.appendSourceParams(
                            url,
                            URLEncoder
                                    .encode("H5活动页", "utf-8"),
                            URLEncoder.encode("扎堆", "utf-8"));
                    IntentUtils.openWebView((Activity)context,
                            profile.getTitle(), url, "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case "5":
                openMp3Page(profile, "专题扎堆页", "FROM_TYPE_MESSAGE_FEATURED_THEME");
                break;

            case "4":
                IntentUtils.openUserProfile((Activity)context, profile.getVal(), 27);
                break;

            case "6":
                openMp3PageWithType(profile, "精选页", "FROM_TYPE_MESSAGE_FEATURED", "6");
                break;

            default:
                break;

        }
    }

    /**
     * Passes categoryId as a string together with this adapter's page name and id.
     */
    private void openCategory() {
        IntentUtils.openLivePublishWithSource((Activity)context, categoryId + "", pageName, pageId);
    }

    private int categoryId;

    /**
     * A missing size is defaulted to 720 x 960 on the profile itself. The value passed as ratio is
     * the screen width scaled by height over width, for example 1080 / 720 * 960 = 1440.
     */
    private void playVideoScaled(VideoUserProfile profile) {
        if (profile.getWidth() == 0 || profile.getHeight() == 0) {
            profile.setWidth(720);
            profile.setHeight(960);
        }
        float ratio = (float)AppUtils2
                .getScreenWidth(context)
                * 1.0f
                / (float)profile.getWidth()
                * (float)profile.getHeight();
        IntentUtils.openDancePlayLiteWithVideo((Activity)context,
                profile.convertVideoInfo(),
                pageName,
                pageId,
                profile.page,
                profile.position,
                ratio);

    }

    /**
     * Looks up every view of the row once, and any id missing from the inflated layout leaves its
     * field null. The binders null-check adWebView, videoInfoLayout, adLogoText, adTitleText and
     * closeAdImage. They use tagIcon, coverImage, descText, timeText, playCountText,
     * commentCountText, livingText and liveNameText directly, so the layout must contain those.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout containerLayout;
        public RelativeLayout videoContainer;
        public DynamicHeightWebView adWebView; // 广告展示 H5

        public ImageView tagIcon;
        public DynamicHeightImageView coverImage;
        public TextView descText;
        public TextView timeText;
        public TextView playCountText;
        public TextView commentCountText;
        public TextView livingText;
        public TextView liveNameText;
        public ImageView exampleImage;
        public ImageView levelImage;

        public LinearLayout bottomLayout;
        public LinearLayout videoInfoLayout;
        public TextView adLogoText;
        public TextView adTitleText;
        public ImageView closeAdImage;


        public FeedViewHolder(View view) {
            super(view);

            if (view.findViewById(R.id.rl_container) != null)
                containerLayout = (RelativeLayout) view
                        .findViewById(R.id.rl_container);

            if (view.findViewById(R.id.rl_video_container) != null)
                videoContainer = (RelativeLayout) view
                        .findViewById(R.id.rl_video_container);

            adWebView = (DynamicHeightWebView) view
                    .findViewById(R.id.ad_webView);
            // The WebView's first child is made not focusable in touch mode, so tapping the ad
            // does not move input focus into it.
            if (adWebView != null && adWebView.getChildAt(0) != null)
                adWebView.getChildAt(0).setFocusableInTouchMode(false);

            tagIcon = (ImageView) view.findViewById(R.id.iv_tag);
            coverImage = (DynamicHeightImageView) view
                    .findViewById(R.id.iv_cover);
            descText = (TextView) view.findViewById(R.id.tv_des);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            playCountText = (TextView) view.findViewById(R.id.tv_play_count);
            commentCountText = (TextView) view
                    .findViewById(R.id.tv_comments_count);
            livingText = (TextView) view.findViewById(R.id.tvLiving1);
            liveNameText = (TextView) view.findViewById(R.id.tv_live_name);
            exampleImage = (ImageView) view
                    .findViewById(R.id.iv_example);
            levelImage = (ImageView) view.findViewById(R.id.iv_level);

            bottomLayout = (LinearLayout) view
                    .findViewById(R.id.layout_bottom);
            videoInfoLayout = (LinearLayout) view
                    .findViewById(R.id.ll_video_info);
            adLogoText = (TextView) view.findViewById(R.id.tv_ad_logo);
            adTitleText = (TextView) view.findViewById(R.id.tv_ad_title);
            closeAdImage = (ImageView) view
                    .findViewById(R.id.iv_close_ad);
        }
    }

    /**
     * Walks from index start to the end of the list and keeps only items whose item_type is 3.
     * Each item is converted if it is a VideoAttentionModel; otherwise it is cast straight to
     * Videoinfo.
     */
    public List<DanceTinyPagerData> buildPagerData(int start) {
        List<DanceTinyPagerData> data = new ArrayList<>();
        for (int i = start; i < items.size(); i++) {

            T item = items.get(i);

            Videoinfo videoinfo;
            if(item instanceof VideoAttentionModel) {
                videoinfo = ((VideoAttentionModel) item).convertVideoInfo();
            }
            else {
                videoinfo = (Videoinfo)item;
            }

            // Same computation as playVideoScaled: 1080 / 720 * 960 = 1440.
            if (videoinfo.item_type == 3) {
                float ratio = (float) AppUtils2
                        .getScreenWidth(context)
                        * 1.0f
                        / (float) videoinfo.width
                        * (float) videoinfo.height;

                // Page and position are passed as strings: with pageSize 30, index 45 gives page
                // "2" and position "45".
                DanceTinyPagerData itemdata = new DanceTinyPagerData(videoinfo,
                        IntentUtils.getPageTitle((Activity) context, ""),
                        pageName,
                        pageId, "" + (i / pageSize + 1), "" + i, ratio, videoinfo.vid, false);

                data.add(itemdata);
            }
        }

        return data;
    }

    /**
     * Called after the close button has removed every ad row and refreshed the list.
     */
    public interface AdCloseListener {
        void onAdClose();
    }

    /**
     * 显示广告关闭按钮
     */
    private void showCloseButton(final FeedViewHolder itemViewHolder) {
        // The listener is attached each time the button is shown, replacing whatever listener the
        // recycled view had.
        if (itemViewHolder.closeAdImage != null) {
            itemViewHolder.closeAdImage.setVisibility(View.VISIBLE);
            itemViewHolder.closeAdImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    StatisticsUtils.onEvent(context, "EVENT_FEED_AD_CLOSE");
                    // The flag value 1 and the current time are persisted through PreferenceUtils
                    // before the list is changed.
                    PreferenceUtils.setShowFeedAd(context, 1);
                    PreferenceUtils.setCloseFeedAdTime(context,
                            DateUtils.getNow());
                    // current aliases items, so the filtered rows go into a separate list before
                    // setItems clears items; filtering into items itself would be wiped by that
                    // clear. Every row of type 5 or 6 is dropped, so closing one ad removes every
                    // ad in the feed.
                    List<T> current = items;
                    List<T> newdata = new ArrayList<>();
                    for (int i = 0; i < current.size(); i++) {
                        if(((VideoUserProfile) current.get(i)).getItem_type() != 5 &&
                                ((VideoUserProfile) current.get(i)).getItem_type() != 6)
                            newdata.add(current.get(i));
                    }
                    BaseFeedAdapter.this.setItems(newdata);
                    notifyDataSetChanged();
                    if (adCloseListener != null) {
                        adCloseListener.onAdClose();
                    }
                }
            });
        }
    }

    /**
     * 隐藏广告关闭按钮
     */
    private void hideCloseButton(FeedViewHolder itemViewHolder) {
        if(itemViewHolder.closeAdImage != null) {
            itemViewHolder.closeAdImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by every report site. adStatChannel and adStatSource are not assigned anywhere in
     * this class, so they are sent with their initial null.
     */
    private String adStatChannel;// 广告渠道
    private String adStatCategory = "3";// 统计频道(分类）
    private String adStatAction;// 事件代码
    private String adStatSource;// 广告出处
    private String adStatResult = "0";// 事件结果

    /**
     * Nothing is bound for empty holders.
     */
    @Override
    public void onBindEmptyHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    /**
     * Builds a TinyMp3ItemModel from the profile's val and title plus the given from-type and show
     * type, then opens it through openExampleTinyVideo. The pageName parameter shadows the field,
     * so the caller's label is sent, not this adapter's page name.
     */
    protected void openMp3PageWithType(VideoUserProfile profile,
                                       String pageName, String FORM_TYPE,
                                       String showType) {
        TinyMp3ItemModel item = new TinyMp3ItemModel();
        item.setId(profile.getVal());
        item.setFromType(FORM_TYPE);
        item.setShowType(showType);
        item.setName(profile.getTitle());

        IntentUtils.openExampleTinyVideo((Activity)context, item, "推荐页活动", pageName);
    }

    /**
     * Same as openMp3PageWithType without a show type, opened through openTinyVideoActiveSimple.
     */
    protected void openMp3Page(VideoUserProfile profile, String pageName,
                               String FORM_TYPE) {
        TinyMp3ItemModel item = new TinyMp3ItemModel();
        item.setId(profile.getVal());
        item.setFromType(FORM_TYPE);
        item.setName(profile.getTitle());

        IntentUtils.openTinyVideoActiveSimple((Activity)context, item, "推荐页活动", pageName);
    }

    /**
     * The round placeholder is set first, so a recycled view never shows the previous row's
     * avatar, and it stays when the URL is empty.
     */
    private void loadAvatar(String url, final ImageView iv_tag) {
        iv_tag.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(url))
            ImageLoader.loadImage(
                    UrlUtils.getFullUrl(url),
                    iv_tag, R.drawable.default_round_head,
                    R.drawable.default_round_head);
    }

    /**
     * The cast requires the text's parent to be a RelativeLayout. The margin is coverHeight minus
     * half of 40 dp minus 5 dp; at 3 px per dp that is 293 - 60 - 15 = 218.
     */
    private void setTextTopMargin(TextView textView, int coverHeight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        int margin = coverHeight - (AppUtils2.dp2px(context, 40f)/2) - AppUtils2.dp2px(context, 5f);
        layoutParams.topMargin = margin;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Half of the screen width left after 12 dp of spacing, kept as a float; every binder sizes
     * its images from this value.
     */
    public float getColumnWidth() {//获取列宽，用来刷新一列图片的宽度
        return (screenWidth - AppUtils2.dp2px(context, 12f)) / 2f;
    }

    /**
     * 加载原生广告
     *
     * @param position 列表位置标记
     */
    private void loadNativeAd(final VideoUserProfile profile, final int position) {
        // Each call creates a new SDK loader and asks for pull_num ads, or 5 when the profile
        // gives 0 or less. The loader is kept on the profile through setNativeAD, and action "5"
        // with result "0" is reported right after the request.
        adLoadStartTime = System.currentTimeMillis();
        NativeAD mAdManager = new NativeAD(context, "YOUR_GDT_APP_ID",
                "YOUR_GDT_NATIVE_POS_ID", new NativeAD.NativeAdListener() {

            @Override
            public void onADLoaded(List<NativeADDataRef> dataRefs) {
                // The callback arrives later, and the captured profile may by then be shown by a
                // different holder or none. Storing the ad on the profile and refreshing the whole
                // list lets whichever holder binds it next pick the ad up.
                if (dataRefs.size() > 0) {

                    // With is_default 0 a random ad is chosen, otherwise the first. The index is
                    // clamped to size - 1 in case the random helper returns size itself.
                    if(profile.getIs_default() == 0) {
                        int i = RandomUtils.nextRandomInt(dataRefs.size());
                        LogUtils.debug(logTag, " size :" + dataRefs.size() + " i :" + i +
                                " -- title:" + dataRefs.get(i).getTitle());
                        if (i == dataRefs.size()) {
                            i = dataRefs.size() - 1;
                        }

                        profile.setAdItem(dataRefs.get(i));
                    } else {
                        profile.setAdItem(dataRefs.get(0));
                    }

                    LogUtils.debug(logTag, "原生广告加载成功:" + (System.currentTimeMillis() - adLoadStartTime));
                } else {
                    Log.i(logTag, "NOADReturn");// 未匹配到广告
                    // 广告上报
                    adStatCategory = "3";
                    adStatAction = "6";
                    adStatResult = "0";
                    reportAdStat();

                    // The row is found by identity when this callback arrives; if it is no longer
                    // in the list, nothing is replaced.
                    replaceWithLast(profile);// 用最后一项数据替换当前位置
                }

                // Runs after both branches, so an empty result reports action "6" and then action
                // "0".
                adStatCategory = "3";
                adStatAction = "0";
                adStatResult = "0";
                reportAdStat();
                notifyDataSetChanged();// 加载完广告刷新列表项
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i(logTag, String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(),
                        error.getErrorMsg()));
                // With no ad, the row is overwritten from the last row and the list refreshed
                // before action "6" is reported.
                replaceWithLast(profile);
                notifyDataSetChanged();

                // 广告上报
                adStatCategory = "3";
                adStatAction = "6";
                adStatResult = "0";
                reportAdStat();
            }

            @Override
            public void onADStatusChanged(NativeADDataRef adData) {

            }

            @Override
            public void onADError(NativeADDataRef adData, AdError error) {
                Log.i(logTag, String.format("onADError, error code: %d, error msg: %s", error.getErrorCode(),
                        error.getErrorMsg()));
                // An ad error takes the same replace-and-refresh path but reports action "5", the
                // same code sent when a request starts.
                replaceWithLast(profile);
                notifyDataSetChanged();
                // 广告上报
                adStatCategory = "3";
                adStatAction = "5";
                adStatResult = "0";
                reportAdStat();
            }
        });
        // Zero or negative counts from the profile fall back to requesting 5 ads.
        int pullNum = profile.getPull_num();
        if (pullNum <= 0)
            pullNum = 5;
        mAdManager.setBrowserType(BrowserType.Default);//设置广告打开方式
        mAdManager.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);//设置App下载二次确认

        mAdManager.loadAD(pullNum);// 请求广告条数
        profile.setNativeAD(mAdManager);

        // 广告上报
        adStatCategory = "3";
        adStatAction = "5";
        adStatResult = "0";
        reportAdStat();
    }

    /**
     * Finds the row by reference, not equals, and passes it with the list's last row to
     * VideoUserProfile.clone. If the profile is itself the last row, it is passed as both
     * arguments.
     */
    private void replaceWithLast(VideoUserProfile profile) {
        for (int i = 0; i < items.size(); i++) {
            if ((Object) items.get(i) == profile) {
                VideoUserProfile.clone((VideoUserProfile) items.get(i), (VideoUserProfile) items.get(items.size() - 1));
                return;
            }
        }
    }

    /**
     * Reads the five stat fields at call time, so callers set them immediately before. The request
     * is queued asynchronously, and both its success and failure callbacks ignore the result.
     */
    private void reportAdStat() {
        ApiClient.getInstance(RpcHelper.getBaseUrl())
                .getBasicService()
                .adStat(adStatChannel, adStatCategory, adStatAction,
                        adStatSource, adStatResult)
                .enqueue(new DnsFallbackCallBack<ActiveModel>() {
                    @Override
                    public void onCFailure(Call<BaseModel<ActiveModel>> call, Throwable error) {

                    }

                    @Override
                    public void onCResponse(Call<BaseModel<ActiveModel>> baseModelCall, BaseModel<ActiveModel> model) {

                    }
                });
    }

    /**
     * 按广告样式加载广告图片
     */
    public void bindAdImages(VideoUserProfile profile, ImageView ivCover, ImageView ivAvatar,
                             float imageViewWidth) {
        // Pattern 3 loads the first entry of the image list, pattern 1 loads the icon into the
        // avatar view and the main image into the cover, and pattern 4 loads only the main image.
        // Other patterns load nothing here. Every cover is requested at 4:3 portrait, for example
        // 522 x 696, and the ad item is dereferenced without a check, so it must already be set.
        NativeADDataRef adItem = profile.getAdItem();
        if (profile.getAdItem().getAdPatternType() == 3) {
            GDTLogger.d(
                    "show three img ad.");

            ImageLoader.loadBitmapWithSize(
                    UrlUtils.getFullUrl(adItem
                            .getImgList().get(0)),
                    ivCover, R.drawable.defaut_pic_littlevideo,
                    R.drawable.defaut_pic_littlevideo,
                    (int) (imageViewWidth),
                    (int) (imageViewWidth * 1.3333334f));
            // 三小图
        } else if (profile.getAdItem().getAdPatternType() == 1) {
            GDTLogger.d(
                    "show two img ad.");
            ImageLoader.loadImage(
                    adItem
                            .getIconUrl(),
                    ivAvatar, R.drawable.default_round_head,
                    R.drawable.default_round_head);

            ImageLoader.loadBitmapWithSize(UrlUtils.getFullUrl(adItem
                    .getImgUrl()), ivCover,
                    R.drawable.defaut_pic_littlevideo,
                    R.drawable.defaut_pic_littlevideo,
                    (int) (imageViewWidth),
                    (int) (imageViewWidth * 1.3333334f));
            // 大图搭配Logo
        } else if (adItem.getAdPatternType() == 4) {

            GDTLogger.d(
                    "show one img ad.");

            ImageLoader.loadBitmapWithSize(
                    UrlUtils.getFullUrl(adItem
                            .getImgUrl()), ivCover,
                    R.drawable.defaut_pic_littlevideo,
                    R.drawable.defaut_pic_littlevideo,
                    (int) (imageViewWidth),
                    (int) (imageViewWidth * 1.3333334f));
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns the callback off.
     */
    public void setAdCloseListener(AdCloseListener adCloseListener) {
        this.adCloseListener = adCloseListener;
    }
}
