/*
 * Shows one feed advertisement as a vertical stack: a 16:9 media player with a cover and an
 * end-of-play view, and a bottom bar with title, source, action button, download progress and
 * close button. setVideoinfo stores the item, and bindAd clears every field before filling it from
 * videoInfo.ad, reporting a display and choosing the action label. Clicks on the action text or
 * the finish view go to onAdClick, which reports a click area and then, by ad.action, opens a web
 * page, plays the video, opens a deep link, or launches or downloads an app. startDownload picks
 * its branch from the current label text. Its callbacks touch the UI only while the URL still
 * matches the bound ad, because the view can be rebound to another item.
 */
package com.bokecc.dance.ads.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.bokecc.basic.utils.TimeFormatUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.views.MediaWrapperView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;

public class AdHomeFeedVideoView extends LinearLayout {
    private Context context;
    private MediaWrapperView mediaWrapper;
    private View finishView;
    private ProgressBar downloadProgress;
    private FrameLayout actionContainer;
    private TextView actionText;
    private TextView finishActionText;
    private TextView bottomTitle;
    private TextView finishTitle;
    private TextView bottomSource;
    private ImageView closeButton;
    private View.OnClickListener closeListener;
    /**
     * Null until setVideoinfo is called; bindAd, onAdClick and the download callbacks all read the
     * ad from this item.
     */
    private Videoinfo videoInfo;

    /**
     * Set when a download completes, so a later tap on the install label can install the same file
     * again.
     */
    private String apkPath;
    /**
     * Optional; when set, it is notified from onStart of a download that matches the bound ad.
     */
    private AdHomeFeedView.DownloadStartListener downloadStartListener;


    public AdHomeFeedVideoView(Context context) {
        super(context);
        initView(context);

    }

    public AdHomeFeedVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdHomeFeedVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * initMediaWrapper must run before initListeners, because it creates finishView, and
     * initBottomViews must run before it as well, because it finds actionText. The media wrapper
     * is added first, so it sits above the bottom bar.
     */
    private void initView(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initMediaWrapper();
        initBottomViews();

        initListeners();
    }


    private void initMediaWrapper() {
        mediaWrapper = new MediaWrapperView(context);
        mediaWrapper.setId(R.id.media_wrapper_view);
        //视频比例
        mediaWrapper.setAspectRatio(RatioDatumMode.DATUM_WIDTH, 16, 9);
        //视频结束视图
        finishView = View.inflate(context, R.layout.layout_ad_player_finish, null);
        // The finish view's own title and action text are kept so bindAd and updateActionLabel can
        // keep them in step with the bottom bar.
        finishActionText = finishView.findViewById(R.id.tv_ad_finish_action);
        finishTitle = finishView.findViewById(R.id.tv_ad_finish_title);
        mediaWrapper.setLayoutFinish(finishView);
        mediaWrapper.setPlayAd(true);
        addView(mediaWrapper);
    }

    private void initBottomViews() {
        // Inflating with this view as the root appends the bottom bar below the media wrapper.
        View.inflate(context, R.layout.layout_ad_home_bottom, this);
        downloadProgress = findViewById(R.id.progressBar_download);
        actionText = findViewById(R.id.tv_action);
        actionContainer = findViewById(R.id.fl_action);
        bottomTitle = findViewById(R.id.tv_bottom_title);
        bottomSource = findViewById(R.id.tv_bottom_source);
        // setCloseListener relies on this lookup finding the close button in the inflated bottom
        // layout.
        closeButton = findViewById(com.bokecc.tinyvideo.R.id.iv_close);
    }

    /**
     * Only the finish view and the action text route to onAdClick; the cover click is installed
     * per ad in bindAd.
     */
    private void initListeners() {

        finishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClick(view);
            }
        });

        actionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClick(view);
            }
        });


    }

    /**
     * With no item bound, nothing is changed at all.
     */
    private void bindAd() {
        if (videoInfo == null) {
            return;
        }
        // Every field is reset first so that a reused view shows no text, image or progress left
        // over from the previous ad.
        downloadProgress.setVisibility(View.GONE);
        mediaWrapper.getCoverImg().setImageResource(R.drawable.defaut_pic);
        mediaWrapper.getCoverTitle().setText("");
        mediaWrapper.getCoverDuration().setText("");
        bottomTitle.setText("");
        bottomSource.setText("");

        // An item without an ad shows a failure label and keeps the rest blank; no display is
        // reported.
        if (videoInfo.ad == null) {
            actionText.setText("加载失败");
            return;
        }

        // The display is reported on every bind, including repeated binds of the same item.
        videoInfo.ad.onDisplay();

        if (!TextUtils.isEmpty(videoInfo.ad.video_url)) {
            mediaWrapper.setOnCoverListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is checked again at click time because videoInfo may have been
                    // replaced since the listener was installed.
                    if (!TextUtils.isEmpty(videoInfo.ad.video_url)) {
                        mediaWrapper.playUrl(videoInfo.ad.video_url);
                    }
                }
            });
        }

        if (videoInfo.ad.video_duration != 0) {
            long video_duration = videoInfo.ad.video_duration;
            // The duration is multiplied by 1000 before formatting; for example, 15 becomes 15000.
            mediaWrapper.getCoverDuration().setText(TimeFormatUtils.formatDuration((int) (video_duration * 1000)));
        }

        if (!TextUtils.isEmpty(videoInfo.ad.pic_url)) {
            ImageLoader.loadImage(videoInfo.ad.pic_url,
                    mediaWrapper.getCoverImg(),
                    R.drawable.defaut_pic,
                    R.drawable.defaut_pic);
        }

        if (!TextUtils.isEmpty(videoInfo.ad.describe)) {
            mediaWrapper.getCoverTitle().setText(videoInfo.ad.describe);
        }

        if (!TextUtils.isEmpty(videoInfo.ad.title)) {
            bottomTitle.setText(videoInfo.ad.title);
            finishTitle.setText(videoInfo.ad.title);
        }
        // A positive progress saved by onProgress restores the bar, so a rebound item shows how
        // far its download has got.
        if (videoInfo.ad.progress > 0) {
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setProgress(videoInfo.ad.progress);
        }

        updateActionLabel();

    }

    private void updateActionLabel() {
        //行为: 0:打开h5网页, 1:播放视频, 2:下载apk, 3:唤起应用
        if (videoInfo.ad.action == 2) {
            actionText.setText("立即下载");
            finishActionText.setText("立即下载");

            String packageName = "";
            if (videoInfo.ad.appinfo != null && videoInfo.ad.appinfo.android != null) {
                packageName = videoInfo.ad.appinfo.android.package_name;
            }
            if (!TextUtils.isEmpty(packageName)) {
                // The tag records which package this check is for, so the asynchronous result can
                // tell whether the view still shows the same ad.
                actionText.setTag(packageName);
                final String finalPackageName = packageName;
                // The installed-app check runs on an io thread, and its result is delivered on the
                // main thread, where the labels are changed.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        e.onNext(AppUtils2.isAppInstalled(context, finalPackageName));
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // The result is applied only if the app is installed and the tag
                                // still matches; a late result from an earlier bind cannot relabel
                                // a different ad.
                                if (aBoolean &&
                                        actionText != null
                                        && finishActionText != null &&
                                        TextUtils.equals(finalPackageName, (String) actionText.getTag())) {
                                    finishActionText.setText("立即打开");
                                    actionText.setText("立即打开");
                                }
                            }
                        });
            }
        } else if (videoInfo.ad.action == 0) {
            actionText.setText("查看详情");
            finishActionText.setText("查看详情");
        } else if (videoInfo.ad.action == 1) {
            actionText.setText("立即播放");
            finishActionText.setText("立即播放");
        } else if (videoInfo.ad.action == 3) {
            actionText.setText("查看详情");
            finishActionText.setText("查看详情");
        }
    }

    private void onAdClick(final View view) {
        if (videoInfo == null || videoInfo.ad == null)
            return;
        // Area "2" is reported for the action text and "1" for the finish view; the close button
        // reports "3".
        String trackarea = view == actionText ? "2" : "1";
        videoInfo.ad.onClick(trackarea);

        if (videoInfo.ad.action == 0) {
            //open web
            if (!TextUtils.isEmpty(videoInfo.ad.target_url)) {
                IntentUtils.openWebView(AppUtils2.getActivity(context),
                        "", videoInfo.ad.target_url, "");
            }
        } else if (videoInfo.ad.action == 1) {
            //本地播放视频
            if (TextUtils.isEmpty(mediaWrapper.getUniqueId())) {
                // An empty unique id means no media has been loaded yet, so playback starts with a
                // network check; otherwise a paused video is resumed.
                mediaWrapper.playWithNetworkCheck();
            } else {
                if (!mediaWrapper.isPlaying()) {
                    mediaWrapper.startPlay();
                }
            }

        } else if (videoInfo.ad.action == 3) {
            //唤醒应用
            if (!TextUtils.isEmpty(videoInfo.ad.open_url)) {
                try {
                    // Any failure to start the deep link, such as no activity to handle it, falls
                    // back to the web target when one exists.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoInfo.ad.open_url));
                    AppUtils2.getActivity(context).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(videoInfo.ad.target_url)) {
                        IntentUtils.openWebView(AppUtils2.getActivity(context),
                                "", videoInfo.ad.target_url, "");
                    }
                }
            } else if (!TextUtils.isEmpty(videoInfo.ad.target_url)) {
                IntentUtils.openWebView(AppUtils2.getActivity(context),
                        "", videoInfo.ad.target_url, "");
            }
        } else {
            //下载apk
            String downloadUrl = "";
            String packageName = "";
            boolean isAllow4G = false;
            // Without app info, the URL and package stay empty, so nothing is launched or
            // downloaded.
            if (videoInfo.ad.appinfo != null && videoInfo.ad.appinfo.android != null) {
                downloadUrl = videoInfo.ad.appinfo.android.download_url;
                packageName = videoInfo.ad.appinfo.android.package_name;
                isAllow4G = videoInfo.ad.appinfo.android.isAllow4G;
            }

            // An app that is already installed is launched instead of downloaded.
            if (!TextUtils.isEmpty(packageName) && AppUtils2.isAppInstalled(context, packageName)) {
                //启动应用
                AppUtils2.launchApp(context, packageName);
            } else {
                //如果是进度为0只重置标签
                if (videoInfo.ad.progress == 0) {
                    // With no recorded progress, the label is reset to the start state so that
                    // startDownload starts a download rather than pausing one.
                    actionText.setText("立即下载");
                }
                if (!TextUtils.isEmpty(downloadUrl)) {

                    // When offline, a toast is shown and no download or dialog is started.
                    if (!NetWorkHelper.isNetworkAvailable(context)) {
                        ToastUtils.getInstance().showToast("网络断开，请检查网络设置");
                        return;
                    }
                    // The download starts at once on Wi-Fi or when cellular downloads are allowed;
                    // otherwise the user must confirm in a dialog first.
                    if (NetWorkHelper.isWifi(context) || isAllow4G) {
                        startDownload(downloadUrl, view);
                    } else {
                        final String finalDownloadUrl = downloadUrl;
                        DialogHelper.createGeneralDialogByRes(AppUtils2.getActivity(context),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Confirming stores the permission on the ad model, so
                                        // later taps on the same ad skip the dialog.
                                        videoInfo.ad.appinfo.android.isAllow4G = true;
                                        startDownload(finalDownloadUrl, view);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                },
                                R.string.only_wifi_title,
                                R.string.only_wifi_download,
                                R.string.only_wifi_ok,
                                R.string.only_wifi_cancel);

                    }
                }
            }


        }
    }


    /**
     * Chooses an action from the current label text. "下载中" on the action text cancels the download
     * and relabels it to continue. "立即下载" or "继续下载" starts the download. "立即安装" with a known path
     * installs again. For example, tapping the finish view while the label reads "下载中" matches no
     * branch, so nothing happens.
     */
    private void startDownload(String downloadUrl, View v) {
        // Every ad APK is saved under the same subdirectory of the app's storage directory.
        String savePath = DeviceInfo.storageDir + "addownload/";
        //如果是暂停下载操作
        if (v == actionText && TextUtils.equals("下载中", actionText.getText())) {
            DownloadManager.getInstance().cancelDownload(downloadUrl);
            actionText.setText("继续下载");

        } else if (TextUtils.equals("立即下载", actionText.getText()) || TextUtils.equals(
                "继续下载", actionText.getText())) {
            DownloadManager.getInstance().startDownload(downloadUrl, savePath, new DownloadListener() {

                @Override
                public void onStart(String url) {
                    // Each callback checks the URL first, because the view may now show a
                    // different ad from the one that started this download.
                    if (isSameDownload(url)) {
                        downloadProgress.setProgress(0);
                        downloadProgress.setVisibility(View.VISIBLE);
                        actionText.setText("下载中");
                        if (downloadStartListener != null) {
                            downloadStartListener.onDownloadStart();
                        }
                    }
                }

                @Override
                public void onProgress(String url, int progress) {

                    if (isSameDownload(url)) {
                        // Progress is written back to the ad model so that bindAd can restore the
                        // bar after the view is rebound.
                        videoInfo.ad.progress = progress;
                        downloadProgress.setVisibility(View.VISIBLE);
                        actionText.setText("下载中");
                        downloadProgress.setProgress(progress);
                    }
                }

                @Override
                public void onComplete(String url, String path, String name) {

                    if (isSameDownload(url)) {
                        downloadProgress.setVisibility(View.GONE);
                        actionText.setText("立即安装");
                        // The saved path feeds both this install and any later tap on the install
                        // label.
                        apkPath = path + name;
                        IntentUtils.installApk(apkPath);
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        } else if (TextUtils.equals("立即安装", actionText.getText()) && !TextUtils.isEmpty(apkPath)) {
            IntentUtils.installApk(apkPath);
        }
    }

    /**
     * Returns true only when the bound ad is a download ad (action 2) whose non-empty download URL
     * equals the callback's URL.
     */
    private boolean isSameDownload(String url) {

        return videoInfo != null && videoInfo.ad != null && videoInfo.ad.action == 2
                && videoInfo.ad.appinfo != null && videoInfo.ad.appinfo.android != null
                && !TextUtils.isEmpty(videoInfo.ad.appinfo.android.download_url)
                && TextUtils.equals(url, videoInfo.ad.appinfo.android.download_url);
    }

    /**
     * A tap first calls the supplied listener and then reports click area "3". This assumes
     * setVideoinfo has already bound a non-null item.
     */
    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHomeFeedVideoView.this.closeListener.onClick(v);
                if (videoInfo.ad != null) {
                    videoInfo.ad.onClick("3");
                }
            }
        });
    }

    /**
     * Each call rebinds the whole view, resetting it and reporting a new display for the item.
     */
    public void setVideoinfo(Videoinfo videoinfo) {
        this.videoInfo = videoinfo;
        bindAd();
    }


    public void setOnDownloadStart(AdHomeFeedView.DownloadStartListener downloadStartListener) {
        this.downloadStartListener = downloadStartListener;
    }
}
