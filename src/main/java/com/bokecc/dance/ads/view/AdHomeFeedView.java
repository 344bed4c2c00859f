/*
 * Renders one advertisement as a home-feed card, a cover image with an overlaid subtitle above a
 * bottom bar holding the title, a source mark, an action button and a close button, and handles
 * its clicks. setVideoinfo stores the Videoinfo and rebinds. bindData resets every widget, then
 * showAd dispatches by ad_source and third_id. An ad with ad_source 1 is drawn from its own
 * fields. A third_id 101 or 102 ad either reuses a native ad reference already cached on the
 * Videoinfo or loads one, caches it and then draws it. Clicks on the cover or the action button go
 * to onAdClick. For an ad with ad_source 1 that may open a web page, fire a deep link, launch an
 * installed app or drive a download whose state is read back from the action button's label text.
 */
package com.bokecc.dance.ads.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.download.file.DownloadListener;
import com.bokecc.basic.download.file.DownloadManager;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.nativead.IflytekNativeAd;
import com.bokecc.dance.ads.nativead.NativeAdBase;
import com.bokecc.dance.ads.nativead.QqNativeAd;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.models.Videoinfo;
import com.iflytek.voiceads.IFLYNativeAd;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.ixdatia.datasdk.model.AdDataInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A vertical LinearLayout built from two inflated layouts. The Videoinfo set on it is mutated in
 * place: the native ad references are cached on it and the ad's download progress and isAllow4G
 * flag are written back to it.
 */
public class AdHomeFeedView extends LinearLayout {
    private Context context;
    private FrameLayout coverPlayLayout;
    private ImageView coverImage;
    private TextView coverTitle;

    private ProgressBar downloadProgress;
    private FrameLayout actionLayout;
    private TextView actionText;

    private TextView bottomTitle;
    private TextView bottomSource;
    private ImageView closeButton;
    private Videoinfo videoInfo;
    /**
     * Touch-down coordinates relative to the touched view. They are recorded by the shared touch
     * listener and later passed to VoiceAdLoadedListener.onAdClicked.
     */
    private int downX;
    private int downY;
    /**
     * Touch-up coordinates in raw screen space, taken on ACTION_UP before the click callback runs.
     */
    private int upRawX;
    private int upRawY;
    /**
     * Full path of the last finished APK download. startDownload reads it again when the button
     * shows the install label.
     */
    private String installPath;
    private View.OnClickListener closeListener;
    private DownloadStartListener downloadStartListener;
    private VoiceAdLoadedListener voiceAdLoadedListener;
    private View.OnTouchListener touchListener;

    public AdHomeFeedView(Context context) {
        super(context);
        init(context);
    }

    public AdHomeFeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdHomeFeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The cover layout is inflated before the bottom layout, so the cover sits on top in the
     * vertical stack. Listeners are bound last because they need the views found by both init
     * methods.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        initCoverView();
        initBottomView();
        bindListeners();
    }

    private void initCoverView() {
        View.inflate(context, R.layout.layout_ad_image_text_cover, this);
        coverPlayLayout = (FrameLayout) findViewById(R.id.fl_cover_play);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        coverTitle = (TextView) findViewById(R.id.tv_cover_title);

    }

    private void initBottomView() {
        View.inflate(context, R.layout.layout_ad_home_bottom, this);
        downloadProgress = (ProgressBar) findViewById(R.id.progressBar_download);
        actionText = (TextView) findViewById(R.id.tv_action);
        actionLayout = (FrameLayout) findViewById(R.id.fl_action);
        bottomTitle = (TextView) findViewById(R.id.tv_bottom_title);
        bottomSource = (TextView) findViewById(R.id.tv_bottom_source);
        closeButton = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.iv_close);
    }

    private void bindListeners() {
        // One listener records the gesture coordinates for both the action button and the cover
        // area. It is set on the same views as the click listeners below.
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upRawX = (int) event.getRawX();
                        upRawY = (int) event.getRawY();
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still fires and onAdClick runs after the coordinates are stored.
                return false;
            }
        };
        actionText.setOnTouchListener(touchListener);
        coverPlayLayout.setOnTouchListener(touchListener);
        actionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        });
        coverPlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        });
    }

    /**
     * Clears every widget to its default first, so a recycled card never shows the previous ad's
     * image, texts, action bar or progress. With a null videoInfo nothing is touched.
     */
    private void bindData() {
        if (videoInfo != null) {
            actionLayout.setVisibility(INVISIBLE);
            downloadProgress.setVisibility(GONE);
            coverImage.setImageResource(R.drawable.defaut_pic);
            coverTitle.setText("");
            bottomTitle.setText("");
            bottomSource.setText("");
            // With no ad attached, only the button label is set to the load-failure text, and
            // actionLayout stays invisible.
            if (videoInfo.ad == null) {
                actionText.setText("加载失败");
            } else {
                showAd(videoInfo.ad);
            }
        }
    }

    /**
     * Chooses the drawing path. If ad_source is 1, the ad's own fields are used. Otherwise
     * third_id 101 uses the GDT reference and 102 the voice reference. A cached reference is drawn
     * at once, and a missing one is loaded when the needed ids are non-empty. For any other
     * third_id, or missing ids, the card stays in its reset state.
     */
    private void showAd(AdDataInfo adDataInfo) {
        if (adDataInfo.ad_source == 1) {
            showSelfAd();
        } else if (adDataInfo.third_id == 101) {
            if (videoInfo.adGDTDataRef != null) {
                showGdtAd();
            } else if (!TextUtils.isEmpty(adDataInfo.appid) && !TextUtils.isEmpty(adDataInfo.pid)) {
                loadGdtAd(adDataInfo.appid, adDataInfo.pid);
            }
        } else if (adDataInfo.third_id == 102) {
            if (videoInfo.adVoiceDataRef != null) {
                showVoiceAd();
            } else if (!TextUtils.isEmpty(adDataInfo.pid)) {
                loadVoiceAd(adDataInfo.pid);
            }
        }
    }

    /**
     * Reports the display through onDisplay, sets the button label from the ad's action and draws
     * the cover. A stored progress above zero restores the progress bar, so a download in progress
     * stays visible after the card is rebound.
     */
    private void showSelfAd() {
        videoInfo.ad.onDisplay();
        updateSelfAdAction();
        showCover(videoInfo.ad.pic_url, videoInfo.ad.title, videoInfo.ad.describe, false);
        if (videoInfo.ad.progress > 0) {
            downloadProgress.setVisibility(VISIBLE);
            downloadProgress.setProgress(videoInfo.ad.progress);
        }
    }

    /**
     * Reports the exposure with this view, shows the source mark and draws the cover with FIT_XY
     * scaling. Only an ad type equal to "download" gets the download label; every other type gets
     * the details label.
     */
    private void showVoiceAd() {
        videoInfo.adVoiceDataRef.onExposured(this);
        bottomSource.setText(videoInfo.adVoiceDataRef.getAdSourceMark());
        showCover(videoInfo.adVoiceDataRef.getImage(), videoInfo.adVoiceDataRef.getTitle(), videoInfo.adVoiceDataRef.getSubTitle(), true);
        if (TextUtils.equals("download", videoInfo.adVoiceDataRef.getAdtype())) {
            actionText.setText("立即下载");
        } else {
            actionText.setText("查看详情");
        }
    }

    /**
     * Reports the exposure, then picks the cover image by pattern type. For type 3, the first
     * entry of the image list is used. For type 1 or 4, the single image URL is used. For any
     * other type, the URL stays empty and the default picture from bindData remains.
     */
    private void showGdtAd() {
        videoInfo.adGDTDataRef.onExposured(this);
        String imageUrl = "";
        if (videoInfo.adGDTDataRef.getAdPatternType() == 3) {
            if (videoInfo.adGDTDataRef.getImgList() != null) {
                imageUrl = videoInfo.adGDTDataRef.getImgList().get(0);
            }
        } else if (videoInfo.adGDTDataRef.getAdPatternType() == 1) {
            imageUrl = videoInfo.adGDTDataRef.getImgUrl();
        } else if (videoInfo.adGDTDataRef.getAdPatternType() == 4) {
            imageUrl = videoInfo.adGDTDataRef.getImgUrl();
        }
        showCover(imageUrl, videoInfo.adGDTDataRef.getTitle(), videoInfo.adGDTDataRef.getDesc(), false);
        if (videoInfo.adGDTDataRef.isAPP()) {
            // For app ads, status 8 shows the install label, status 1 the open label, and any
            // other status the download label. Non-app ads show the details label.
            if (videoInfo.adGDTDataRef.getAPPStatus() == 8) {
                actionText.setText("立即安装");
            } else if (videoInfo.adGDTDataRef.getAPPStatus() == 1) {
                actionText.setText("立即打开");
            } else {
                actionText.setText("立即下载");
            }
        } else {
            actionText.setText("查看详情");
        }
    }

    /**
     * For action 2, the button first shows the download label. An installed-app check then runs on
     * an io thread, and its result is delivered on the main thread. Action 1 gets the play label,
     * and any other action the details label.
     */
    private void updateSelfAdAction() {
        if (videoInfo.ad.action == 2) {
            actionText.setText("立即下载");

            // 查询是否已安装
            String pkg = "";
            if (videoInfo.ad.appinfo != null && videoInfo.ad.appinfo.android != null) {
                pkg = videoInfo.ad.appinfo.android.package_name;
            }
            if (!TextUtils.isEmpty(pkg)) {
                // The package name is tagged on the button so the asynchronous result can be
                // matched against the ad currently bound. The card may have been rebound to
                // another ad before the check finishes.
                actionText.setTag(pkg);
                String finalPkg = pkg;
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        emitter.onNext(AppUtils2.isAppInstalled(context, finalPkg));
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean installed) throws Exception {
                        // The open label is applied only if the app is installed and the button's
                        // tag still equals the package that was checked. A stale result for an
                        // earlier ad is therefore ignored.
                        if (installed && actionText != null && TextUtils.equals(finalPkg, (String) actionText.getTag())) {
                            actionText.setText("立即打开");
                        }
                    }
                });
            }
        } else if (videoInfo.ad.action == 1) {
            actionText.setText("立即播放");
        } else {
            actionText.setText("查看详情");
        }
    }

    /**
     * Makes the action bar visible and loads the cover with placeholder and error drawables.
     * useFitXy chooses stretching over center-crop. An empty URL, title or subtitle leaves the
     * cleared value set by bindData.
     */
    private void showCover(String imageUrl, String title, String subTitle, boolean useFitXy) {
        actionLayout.setVisibility(VISIBLE);
        //显示封面图
        if (!TextUtils.isEmpty(imageUrl)) {
            if (useFitXy) {
                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.loadImageFitXY(imageUrl, coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic);
            } else {
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImage(imageUrl, coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
        }
        if (!TextUtils.isEmpty(subTitle)) {
            coverTitle.setText(subTitle);
        }
        if (!TextUtils.isEmpty(title)) {
            bottomTitle.setText(title);
        }
    }

    /**
     * Does nothing without an ad. For third-party ads, the click is forwarded to the cached native
     * reference that matches third_id, and the method returns. If that reference is not cached
     * yet, the click is ignored.
     */
    private void onAdClick(View v) {
        if (videoInfo == null || videoInfo.ad == null) {
            return;
        }
        if (videoInfo.ad.ad_source != 1) {
            //第三方广告
            if (videoInfo.ad.third_id == 101 && videoInfo.adGDTDataRef != null) {
                videoInfo.adGDTDataRef.onClicked(v);
            } else if (videoInfo.ad.third_id == 102 && videoInfo.adVoiceDataRef != null) {
                if (voiceAdLoadedListener != null) {
                    // The listener receives the coordinates stored by the touch listener for this
                    // gesture before the voice SDK is told of the click. A download-type voice ad
                    // also notifies the download-start listener.
                    voiceAdLoadedListener.onAdClicked(videoInfo.adVoiceDataRef, downX, downY, upRawX, upRawY);
                }
                videoInfo.adVoiceDataRef.onClicked(v);
                if (TextUtils.equals("download", videoInfo.adVoiceDataRef.getAdtype()) && downloadStartListener != null) {
                    downloadStartListener.onDownloadStart();
                }
            }
            return;
        }
        //自有广告
        String extra = "1";
        // Click source passed to the ad's click report: "1" for the cover, "2" for the action
        // button. The close button reports "3".
        if (v == actionText) {
            extra = "2";
        }
        videoInfo.ad.onClick(extra);
        // Action 0 only opens target_url in the web view, and only when it is non-empty.
        if (videoInfo.ad.action == 0) {
            if (!TextUtils.isEmpty(videoInfo.ad.target_url)) {
                //跳转h5
                IntentUtils.openWebView(AppUtils2.getActivity(context), "", videoInfo.ad.target_url, "");
            }
        } else if (videoInfo.ad.action == 3) {
            // Action 3 tries the deep link in open_url through ACTION_VIEW. If that throws, for
            // example when no activity handles the URI, it falls back to target_url. Without an
            // open_url it goes straight to target_url.
            if (!TextUtils.isEmpty(videoInfo.ad.open_url)) {
                //跳转唤醒页
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoInfo.ad.open_url));
                    AppUtils2.getActivity(context).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(videoInfo.ad.target_url)) {
                        IntentUtils.openWebView(AppUtils2.getActivity(context), "", videoInfo.ad.target_url, "");
                    }
                }
            } else if (!TextUtils.isEmpty(videoInfo.ad.target_url)) {
                //跳转h5
                IntentUtils.openWebView(AppUtils2.getActivity(context), "", videoInfo.ad.target_url, "");
            }
        } else {
            //下载
            String url = "";
            // Every other action takes the download path. The URL, package and cellular-permission
            // flag stay empty or false when appinfo or its android part is missing.
            String pkg = "";
            boolean isAllow4G = false;
            if (videoInfo.ad.appinfo != null && videoInfo.ad.appinfo.android != null) {
                url = videoInfo.ad.appinfo.android.download_url;
                pkg = videoInfo.ad.appinfo.android.package_name;
                isAllow4G = videoInfo.ad.appinfo.android.isAllow4G;
            }
            // An installed package is launched directly, and no download starts.
            if (!TextUtils.isEmpty(pkg) && AppUtils2.isAppInstalled(context, pkg)) {
                //已安装,直接打开
                AppUtils2.launchApp(context, pkg);
            } else {
                //未安装，下载
                if (videoInfo.ad.progress == 0) {
                    // With no progress yet, the button is reset to the download label.
                    // startDownload picks its step from the label, so this makes it start a fresh
                    // download.
                    actionText.setText("立即下载");
                }
                if (!TextUtils.isEmpty(url)) {
                    if (!NetWorkHelper.isNetworkAvailable(context)) {
                        //网络不可用
                        ToastUtils.getInstance().showToast("网络断开，请检查网络设置");
                    } else {
                        // On a non-Wi-Fi connection without permission, a confirmation dialog is
                        // shown first. Confirming stores isAllow4G on the ad, so later clicks on
                        // the same ad skip the dialog. Cancelling does nothing.
                        if (!NetWorkHelper.isWifi(context) && !isAllow4G) {
                            //不是wi-fi，提示
                            final String finalUrl = url;
                            DialogHelper.createGeneralDialogByRes(
                                    AppUtils2.getActivity(context),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            videoInfo.ad.appinfo.android.isAllow4G = true;
                                            startDownload(finalUrl, v);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    },
                                    R.string.only_wifi_title,
                                    R.string.only_wifi_download,
                                    R.string.only_wifi_ok,
                                    R.string.only_wifi_cancel
                            );
                        } else {
                            //wi-fi或者已允许
                            startDownload(url, v);
                        }
                    }
                }
            }
        }
    }

    /**
     * A small state machine keyed on the button text. From the downloading label, a click on the
     * action button cancels and shows the resume label. From the download or resume label, it
     * starts the download. From the install label, it reinstalls from installPath. Example: the
     * first tap shows download, so startDownload runs; onStart sets the downloading label, and the
     * next tap on the button cancels.
     */
    private void startDownload(String url, View v) {
        String path = DeviceInfo.storageDir + "addownload/";
        // Only the action button pauses. A cover click while downloading matches no branch and
        // does nothing.
        if (v == actionText && TextUtils.equals("下载中", actionText.getText())) {
            DownloadManager.getInstance().cancelDownload(url);
            actionText.setText("继续下载");
        } else if (TextUtils.equals("立即下载", actionText.getText()) || TextUtils.equals("继续下载", actionText.getText())) {
            // Files are saved under the addownload folder of the device storage directory. The
            // callbacks below can arrive after this card shows another ad, so each one checks
            // isCurrentDownload before touching the views.
            DownloadManager.getInstance().startDownload(url, path, new DownloadListener() {
                @Override
                public void onStart(String url) {
                    if (isCurrentDownload(url)) {
                        downloadProgress.setProgress(0);
                        downloadProgress.setVisibility(VISIBLE);
                        actionText.setText("下载中");
                        if (downloadStartListener != null) {
                            downloadStartListener.onDownloadStart();
                        }
                    }
                }

                @Override
                public void onProgress(String url, int i) {
                    if (isCurrentDownload(url)) {
                        // Progress is written back to the ad so that showSelfAd can restore the
                        // bar when the card is rebound.
                        videoInfo.ad.progress = i;
                        downloadProgress.setVisibility(VISIBLE);
                        actionText.setText("下载中");
                        downloadProgress.setProgress(i);
                    }
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onComplete(String url, String path, String savedName) {
                    if (isCurrentDownload(url)) {
                        downloadProgress.setVisibility(GONE);
                        actionText.setText("立即安装");
                        // The finished file's path is kept so that a later click on the install
                        // label can launch the installer again without downloading.
                        installPath = path + savedName;
                        IntentUtils.installApk(installPath);
                    }
                }
            });
        } else if (TextUtils.equals("立即安装", actionText.getText())) {
            // If installPath is empty, for instance after the view was recreated, the click does
            // nothing.
            if (!TextUtils.isEmpty(installPath)) {
                IntentUtils.installApk(installPath);
            }
        }
    }

    /**
     * True only when the bound ad is an action-2 ad whose non-empty download_url equals the
     * callback's URL. This filters out events for downloads started by another ad or before a
     * rebind.
     */
    private boolean isCurrentDownload(String url) {
        return videoInfo != null && videoInfo.ad != null && videoInfo.ad.action == 2 && videoInfo.ad.appinfo != null &&
                videoInfo.ad.appinfo.android != null && !TextUtils.isEmpty(videoInfo.ad.appinfo.android.download_url) &&
                TextUtils.equals(url, videoInfo.ad.appinfo.android.download_url);
    }

    /**
     * Must be called for the close button to react. The click first goes to the given listener,
     * then reports click source "3" on the ad. onAdLoadFailed reuses the same listener.
     */
    public void setCloseListener(final OnClickListener closeListener) {
        this.closeListener = closeListener;
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHomeFeedView.this.closeListener.onClick(v);
                if (videoInfo.ad != null) {
                    videoInfo.ad.onClick("3");
                }
            }
        });
    }

    /**
     * The only public way to show an ad. Each call fully resets and redraws the card.
     */
    public void setVideoinfo(Videoinfo videoinfo) {
        this.videoInfo = videoinfo;
        bindData();
    }

    public void setOnDownloadStart(DownloadStartListener downloadStart) {
        this.downloadStartListener = downloadStart;
    }

    public void setOnVoiceAdLoaded(VoiceAdLoadedListener voiceAdLoadedListener) {
        this.voiceAdLoadedListener = voiceAdLoadedListener;
    }

    /**
     * Loads a GDT native ad for the given ids. The result is cached on the Videoinfo, so later
     * binds of the same item draw it without loading again. A missing ad or an error goes to
     * onAdLoadFailed.
     */
    private void loadGdtAd(String appid, final String spaceId) {
        new QqNativeAd(new NativeAdBase.AdListener() {
            @Override
            public <T> void onAdLoaded(T adData) {
                if (videoInfo != null) {
                    videoInfo.adGDTDataRef = (NativeADDataRef) adData;
                }
                if (videoInfo.adGDTDataRef != null) {
                    showGdtAd();
                }
            }

            @Override
            public void onNoAd() {
                onAdLoadFailed();
            }

            @Override
            public void onAdError() {
                onAdLoadFailed();
            }
        }, context, appid, spaceId).loadAd();
    }

    /**
     * Loads a voice native ad for the slot id, passing an empty app id. The ad data from the
     * holder is cached on the Videoinfo and drawn, and the listener receives both the data and the
     * native ad object from the holder.
     */
    private void loadVoiceAd(String spaceId) {
        new IflytekNativeAd(new NativeAdBase.AdListener() {
            @Override
            public <T> void onAdLoaded(T adData) {
                if (videoInfo != null) {
                    videoInfo.adVoiceDataRef = ((IflytekNativeAd.AdHolder) adData).adData;
                }
                if (videoInfo.adVoiceDataRef != null) {
                    showVoiceAd();
                    if (voiceAdLoadedListener != null) {
                        voiceAdLoadedListener.onAdLoaded(videoInfo.adVoiceDataRef, ((IflytekNativeAd.AdHolder) adData).nativeAd);
                    }
                }
            }

            @Override
            public void onNoAd() {
                onAdLoadFailed();
            }

            @Override
            public void onAdError() {
                onAdLoadFailed();
            }
        }, context, "", spaceId).loadAd();
    }

    /**
     * A failed third-party load is treated like a close-button click, so the owner's close
     * handling decides how the empty card is removed. Without a close listener, the card keeps its
     * reset state.
     */
    private void onAdLoadFailed() {
        if (closeListener != null) {
            closeListener.onClick(closeButton);
        }
    }

    /**
     * Fired when a download actually begins: from onStart of a download started here, or on
     * clicking a download-type voice ad.
     */
    public interface DownloadStartListener {
        void onDownloadStart();
    }

    /**
     * Lets the host receive the loaded voice ad together with its native ad object, and the click
     * coordinates captured by the touch listener for that SDK.
     */
    public interface VoiceAdLoadedListener {
        void onAdLoaded(com.iflytek.voiceads.NativeADDataRef adDataRef, IFLYNativeAd nativeAd);

        void onAdClicked(com.iflytek.voiceads.NativeADDataRef adDataRef, int downX, int downY, int upRawX, int upRawY);
    }
}
