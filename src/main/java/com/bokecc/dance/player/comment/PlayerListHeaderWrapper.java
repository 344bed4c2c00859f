/*
 * Wraps the download, like and share actions of a video player screen around one Activity. The
 * constructor binds the download service, registers a receiver and rebuilds in-memory Downloader
 * entries from saved video records; release() undoes the binding and registration, so each
 * instance needs a matching release() call. requestDownload checks the network and storage
 * permission, then shows either an already-downloaded dialog or a mode picker that leads to
 * downloadVideo, fetchMp3AndDownload and downloadMp3. Video downloads take their URL from
 * downloadUrl or the play-URL list given by the setters, and record state in the shared static
 * downloadTasks map and in UploadManager. updateGood and shareVideo send network requests and
 * report back through PlayerActionCallback or a share intent.
 */
package com.bokecc.dance.player.comment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.dialog.DownloadVideoDialog;
import com.bokecc.basic.dialog.HasDownloadedDialog;
import com.bokecc.basic.download.DownloadInfoManager;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AppUtils;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.sdk.DownloadConfig;
import com.bokecc.dance.sdk.DownloadInfo;
import com.bokecc.dance.sdk.DownloadPathUtil;
import com.bokecc.dance.sdk.DownloadService;
import com.bokecc.dance.sdk.UploadManager;
import com.bokecc.sdk.mobile.download.Downloader;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.WXShareModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerListHeaderWrapper {
    /**
     * Static map keyed by video title and shared by every instance; downloadVideo and
     * restoreDownloads both put into it, and a later put with the same title replaces the earlier
     * Downloader.
     */
    public static HashMap<String, Downloader> downloadTasks = new HashMap<>();
    private Activity activity;
    private PlayerActionCallback callback;
    /**
     * Set only when the service connection delivers its binder; while it is null, downloadVideo
     * starts the service with an intent instead of sending the downloading broadcast.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private ServiceConnection serviceConnection;
    private DownloadReceiver downloadReceiver;
    private Intent serviceIntent;
    /**
     * Passed unchanged to each DownloadVideoDialog, so it only affects dialogs built after
     * setAutoDownload is called.
     */
    private boolean autoDownload;
    private String downloadUrl;
    private String shareMetaName;
    private String sharePage;
    /**
     * mp3Id, mp3Name and mp3Team are filled by a successful lookup in fetchMp3AndDownload and
     * copied into the next mp3 task; they stay null until then, and a failed or empty lookup keeps
     * the values from an earlier one.
     */
    private String mp3Id = null;
    private String mp3Name = null;
    private String mp3Team = null;
    private Downloader currentDownloader;

    private boolean permissionRequested = false;
    /**
     * The first entry is the fallback download URL when downloadUrl is empty, while selectedIndex
     * picks the entry whose cdn_source and define are saved with the video record.
     */
    private ArrayList<PlayUrl> playUrls = new ArrayList<>();
    private int selectedIndex = 0;

    public void setPlayUrls(ArrayList<PlayUrl> list) {
        playUrls = list;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setDownloadUrl(String codeUrl) {
        this.downloadUrl = codeUrl;
    }

    /**
     * Checks run in order: null video, no network (info dialog only), mobile data (confirmation
     * first), storage permission on Android 6.0 and later, then showDownloadDialog. When
     * permission is missing it is requested and the method ends without showing the picker, so the
     * user has to tap download again.
     */
    public void requestDownload(final Videoinfo videoinfo) {
        if (videoinfo == null)
            return;
        // Logged before any check, so the event also counts taps that stop at the no-network
        // dialog.
        StatisticsUtils.onEvent(activity,"EVENT_DANCEPLAY_DOWN_VIDEO_FOUR_FIVE");
        // 没有网络
        if (!NetWorkHelper.isNetworkConnected(activity)) {
            DialogHelper.createGeneralDialog(activity,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    },
                    null, "提示", "请确认你的网络是否连接？", "知道了", "");
            return;
        }
        // 移动网络提示
        if (!NetWorkHelper.isWifi(activity)) {
            // On mobile data the permission check runs only inside the "continue" button handler,
            // so nothing is downloaded unless the user agrees.
            DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 申请权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !PermissionHelper.hasStoragePermission(activity)) {
                        permissionRequested = false;
                        PermissionHelper.requestStoragePermission(activity);
                    } else {
                        showDownloadDialog(videoinfo);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载", "取消");
            return;
        }
        // wifi环境，判断权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionHelper.hasStoragePermission(activity)) {
            permissionRequested = false;
            PermissionHelper.requestStoragePermission(activity);
        } else {
            showDownloadDialog(videoinfo);
        }
    }


    /**
     * Chooses between the already-downloaded dialog and the mode picker; a video without a siteid
     * is ignored.
     */
    private void showDownloadDialog(final Videoinfo videoinfo) {

        if (videoinfo == null || TextUtils.isEmpty(videoinfo.siteid)) {
            return;
        }
        boolean videoDownloaded = false, mp3Downloaded = false;
        try {
            // A saved record whose file is missing on disk is removed, so the video counts as not
            // downloaded and can be fetched again.
            if (UploadManager.containsVideo(videoinfo.title)) {
                DownloadInfo downloadInfo = UploadManager.getVideo(videoinfo.title);
                if (FileUtils2.isFileMissing(downloadInfo.getVideoPath(), videoinfo.title, 0)) {
                    UploadManager.removeVideo(videoinfo.title);
                } else {
                    videoDownloaded = true; // 视频已下载成功
                }
            }
            // 下载的mp3文件也存在
            if (TextUtils.isEmpty(videoinfo.mp3url) || DownloadTaskManager.getInstance(activity).isTaskDownloaded(UrlUtils.formatUrl(videoinfo.mp3url))) {
                mp3Downloaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //已下载过
        if (mp3Downloaded && videoDownloaded) {
            HasDownloadedDialog hasDownloadedDialog = new HasDownloadedDialog(activity);
            hasDownloadedDialog.show();
        } else {
            //显示下载选择框
            DownloadVideoDialog downloadDialog = new DownloadVideoDialog(activity, videoinfo, autoDownload);
            downloadDialog.setSelectListener(new DownloadVideoDialog.SelectListener() {
                @Override
                public void onModeSelected(int answer) {
                    // 1 is video, 2 is audio, 3 is both, and any other value does nothing; audio
                    // modes pass the video's vid as the music lookup id.
                    switch (answer) {
                        case 1://视频
                            if (callback != null)
                                callback.onDownloadSelected();
                            downloadVideo(videoinfo);
                            break;
                        case 2://音频
                            if (callback != null)
                                callback.onDownloadSelected();
                            fetchMp3AndDownload(videoinfo, videoinfo.vid);
                            break;
                        case 3://视频+音频
                            if (callback != null)
                                callback.onDownloadSelected();
                            fetchMp3AndDownload(videoinfo, videoinfo.vid);
                            downloadVideo(videoinfo);//下载视频
                            break;
                    }
                }
            });
            // Showing a dialog on a finishing Activity is skipped, so the picker simply doesn't
            // appear then.
            if (activity != null && !activity.isFinishing()) {
                downloadDialog.show();
            }
        }
    }


    /**
     * Blocks a second lookup while one is in flight; calls made during that time are dropped, not
     * queued.
     */
    private boolean mp3Requesting = false;

    /**
     * Looks up music metadata by id and then calls downloadMp3 whether the lookup succeeds or
     * fails; an empty id skips the lookup and downloads at once.
     */
    public void fetchMp3AndDownload(final Videoinfo videoinfo, String mp3Id) {
        if (videoinfo == null) return;

        if (TextUtils.isEmpty(mp3Id)) {
            // 直接下载mp3
            downloadMp3(videoinfo);
            return;
        }
        if (!mp3Requesting) {
            mp3Requesting = true;

            RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().getMp3InfoByVid(mp3Id), new SimpleResultCallback<Mp3Rank>() {
                @Override
                public void onSuccess(Mp3Rank mp3Rank, ResultCallback.PageInfo pageInfo) throws Exception {
                    mp3Requesting = false;
                    if (mp3Rank != null) {
                        PlayerListHeaderWrapper.this.mp3Id = mp3Rank.id;
                        mp3Name = mp3Rank.name;
                        mp3Team = mp3Rank.team;
                    }
                    downloadMp3(videoinfo);
                }

                @Override
                public void onFailure(String message, int requestId) throws Exception {
                    mp3Requesting = false;
                    downloadMp3(videoinfo);
                }
            });
        }
    }

    // 下载音乐
    public void downloadMp3(final Videoinfo videoinfo) {
        if (videoinfo == null) return;

        if (!TextUtils.isEmpty(videoinfo.mp3url)) {
            // Only when no task for the formatted URL is running: an existing task for that URL is
            // paused and removed first, so at most one task per URL is kept. If one is already
            // running, no task is added but the broadcast below is still sent.
            if (!DownloadTaskManager.getInstance(activity).isDownloading(UrlUtils.formatUrl(videoinfo.mp3url))) {
                DownloadTask2 mp3Download = DownloadTaskManager.getInstance(activity).getTaskByUrl(UrlUtils.formatUrl(videoinfo.mp3url));
                if (mp3Download != null) {
                    DownloadTaskManager.getInstance(activity).pauseTask(mp3Download);
                    DownloadTaskManager.getInstance(activity).removeTask(mp3Download);
                }
                // The file is named title plus ".mp3", and team, name and id come from the most
                // recent lookup, possibly null.
                DownloadTask2 download = new DownloadTask2(UrlUtils.formatUrl(videoinfo.mp3url), null,
                        videoinfo.title + ".mp3", videoinfo.title, null, DateUtils.getNow(), mp3Team,
                        mp3Name, mp3Id, null, DateUtils.getNow());

                DownloadTaskManager.getInstance(activity).startTask(download, false);
            }
            activity.sendBroadcast(new Intent("com.bokecc.basic.download.service.downloaded"));
        } else {
            ToastUtils.getInstance().showToast(activity, "舞曲暂时缺失，会尽快为您补全哦～");
            // With no mp3url the user gets a toast and the vid is reported to the server.
            reportNoMp3(videoinfo.vid);
        }
    }

    // mp3为空回报接口
    private void reportNoMp3(String vid) {
        // The report needs a vid and a network connection, and passes a null callback, so its
        // result is never checked.
        if (!TextUtils.isEmpty(vid) && NetWorkHelper.isNetworkConnected(activity)) {
            RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().addNoMp3(vid), null);
        }
    }

    // 下载视频
    public void downloadVideo(final Videoinfo videoinfo) {
        // Skips videos already on disk, creates the target file, picks a URL, starts or pokes the
        // download service, then registers a Downloader and saves a DownloadInfo record.
        if (videoinfo == null) return;
        try {
            String filename = videoinfo.title;
            // Same stale-record rule as showDownloadDialog: an existing file ends the method
            // without any message, a missing one drops the record.
            if (UploadManager.containsVideo(filename)) {
                DownloadInfo downloadInfo = UploadManager.getVideo(filename);
                if (!FileUtils2.isFileMissing(downloadInfo.getVideoPath(), filename, 0)) {
                    return;
                } else {
                    UploadManager.removeVideo(filename);
                }
            }

            File file = DownloadPathUtil.createFile(filename);
            // 通知启动下载服务
            if (file == null) {
                ToastUtils.getInstance().showToast(activity, "创建文件失败");
                return;
            }
            // Example: downloadUrl empty and playUrls [a, b] gives a's url; with selectedIndex 1
            // the file still comes from a while cdn_source and define are taken from b.
            String url = downloadUrl;
            // downloadUrl 为空时取第一个播放地址
            if (TextUtils.isEmpty(downloadUrl) && playUrls != null && playUrls.size() > 0) {
                url = playUrls.get(0).url;
            }
            if (TextUtils.isEmpty(url)) {
                ToastUtils.getInstance().showToast(activity, "下载失败，请重新点击下载");
                return;
            }
            // With no binder, or a stopped one, the service is started with the title, the iscc
            // flag false and the URL as extras; otherwise only the downloading broadcast is sent.
            if (downloadBinder == null || downloadBinder.isStop()) {
                Intent intent = new Intent(activity,
                        DownloadService.class);
                intent.putExtra("title", filename);
                intent.putExtra("iscc", false);
                intent.putExtra("downloadurl", url);
                activity.startService(intent);
            } else {
                Intent intent = new Intent("com.bokecc.basic.download.service.downloading");
                activity.sendBroadcast(intent);
            }
            // The key is looked up in DownloadConfig.keyTable by siteid, and an empty string is
            // used when there is no entry.
            currentDownloader = new Downloader(
                    videoinfo.videourl,
                    videoinfo.siteid,
                    DownloadConfig.keyTable.containsKey(videoinfo.siteid) ? DownloadConfig.keyTable.get(videoinfo.siteid).toString() : "",
                    false,
                    url);
            currentDownloader.setFile(file);
            StatisticsUtils.onEvent(activity, "EVENT_DOWNLOAD_START");
            // Stored under the title, replacing any Downloader that restoreDownloads or an earlier
            // call put there.
            downloadTasks.put(filename, currentDownloader);
            String cdn_source = "";
            // A missing list or an index past the end leaves cdn_source as "" and define as -1.
            if (playUrls != null && selectedIndex < playUrls.size()) {
                cdn_source = playUrls.get(selectedIndex).cdn_source;
            }
            int define = -1;
            if (playUrls != null && selectedIndex < playUrls.size() && !TextUtils.isEmpty(playUrls.get(selectedIndex).define)) {
                // A non-numeric define leaves define as -1, so the DownloadInfo is still saved.
                try {
                    define = Integer.valueOf(playUrls.get(selectedIndex).define);
                } catch (NumberFormatException e) {
                    define = -1;
                }
            }
            // Saved with status 100 and size "0M"; restoreDownloads rebuilds every record whose
            // status isn't 400, so a record still at 100 is rebuilt when the next instance is
            // constructed.
            DownloadInfo downloadInfo = new DownloadInfo(videoinfo.vid, filename, 0, null,
                    100, new Date
                    (), define, "", cdn_source, videoinfo.pic, "0M", url,
                    FileUtils2.getDownloadPath());
            Log.d("PlayerListHeaderWrapper", "cdn_source 000 :" + cdn_source);
            // Kept in UploadManager, which the containsVideo checks read, and also queued as
            // pending in DownloadInfoManager.
            UploadManager.addVideo(downloadInfo);
            DownloadInfoManager.getInstance(activity).addPendingVideo(downloadInfo);
        } catch (Exception e) {
            // Any exception is only logged; steps that already ran, such as starting the service
            // or the map entry, are not undone.
            AppUtils.log("PlayerListHeaderWrapper", "下载错误 " + e.getMessage());
        }
    }

    /**
     * The connection, receiver and intent are kept in fields so release() can unbind and
     * unregister them later.
     */
    private void bindDownloadService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("service disconnected", "" + name);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // If the cast fails the binder stays null, so downloadVideo keeps starting the
                    // service by intent.
                    downloadBinder = (DownloadService.DownloadBinder) service;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        downloadReceiver = new DownloadReceiver();
        // Listens for the same action that downloadVideo and downloadMp3 broadcast.
        activity.registerReceiver(downloadReceiver, new IntentFilter("com.bokecc.basic.download.service.downloading"));
        serviceIntent = new Intent(activity,
                DownloadService.class);

        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        restoreDownloads();
    }

    //恢复下载任务
    private void restoreDownloads() {
        // Rebuilds a Downloader for every saved record whose status isn't 400 and whose file can
        // be created; records whose file can't be created are skipped.
        List<DownloadInfo> list = UploadManager.getAllVideos();
        for (int i = 0; i < list.size(); i++) {
            DownloadInfo downloadInfo = list.get(i);
            if (downloadInfo.getStatus() != 400) {
                String title = downloadInfo.getTitle();
                File file = DownloadPathUtil.createFile(title);
                if (file != null) {
                    String vid = downloadInfo.getVideoId();
                    String siteid = downloadInfo.getUserId();
                    String key = downloadInfo.getUserKey();
                    // Restored downloaders use the saved vid, siteid and key, true and an empty
                    // URL, unlike new ones built from videourl and the chosen URL.
                    Downloader downloader = new Downloader(file, vid, siteid, key, true, "");
                    int position = downloadInfo.getDefinition();
                    // -1 is what downloadVideo saves when no define was known, so the Downloader
                    // keeps its default definition then.
                    if (position != -1) {
                        downloader.setDefinition(position);
                    }
                    downloadTasks.put(title, downloader);
                }
            }
        }
    }

    /**
     * Binding happens in the constructor, so each instance must be matched by release() to undo
     * it.
     */
    public PlayerListHeaderWrapper(Activity activity, PlayerActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        bindDownloadService();
    }

    public interface PlayerActionCallback {
        void onDownloadSelected();

        void onGoodCancelled(String newAddGoodNumber);

        void onGoodFailed(String errorInfo);

        void onGoodAdded(String goodTotal);
    }

    /**
     * flag "0" sends a like with "1", any other value cancels; flag must not be null. A like
     * reports the new total through onGoodAdded, or, when code is 1, shows the message and calls
     * onGoodFailed; a cancel reports through onGoodCancelled.
     */
    public void updateGood(String vid, String flag) {
        if (flag.equals("0")) {
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getGood(vid, "1").enqueue(new Callback<BaseModel<GoodVideoModel>>() {
                @Override
                public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {
                    if (callback != null && response != null && response.body() != null && response.body().getDatas() != null) {
                        callback.onGoodAdded(response.body().getDatas().getGood_total());
                    }else if (response != null && response.body() != null && response.body().getCode() == 1) {
                        ToastUtils.getInstance().showToast(activity, response.body().getMsg());
                        callback.onGoodFailed(response.body().getMsg());
                    }
                }

                @Override
                public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                    ToastUtils.getInstance().showToast(activity, "操作失败，请检查网络");
                    callback.onGoodFailed("操作失败，请检查网络");
                }
            });
        } else {
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getCancelGood(vid).enqueue(new Callback<BaseModel<GoodVideoModel>>() {
                @Override
                public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {
                    if (callback != null && response != null && response.body() != null && response.body().getDatas() != null) {
                        callback.onGoodCancelled(response.body().getDatas().getGood_total());
                    }
                }

                @Override
                public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                    // A failed cancel only shows a toast and reports no failure to the callback.
                    ToastUtils.getInstance().showToast(activity, "操作失败，请检查网络");
                }
            });
        }
    }


    /**
     * Starts with the video's own picture and title, then lets the server reply replace them;
     * one-element arrays let the callbacks swap the values in.
     */
    public void shareVideo(final Videoinfo videoinfo) {
        if (videoinfo == null)
            return;
        final String[] pics = {videoinfo.pic};
        final String[] titles = {"给您分享一个好看的视频，" + videoinfo.title};
        // Built before the request, so the share link doesn't depend on the server reply.
        final String shareUrl = UrlUtils.buildShareUrl(videoinfo.title, videoinfo.vid, videoinfo.siteid,
                "client_share", "ixdatia_android");
        RpcClient2.getInstance().request((BaseActivity) activity, RpcClient2.getBasicService2().getWeixinShare(videoinfo.vid), new SimpleResultCallback<WXShareModel>() {

            @Override
            public void onSuccess(WXShareModel wxShareModel, ResultCallback.PageInfo pageInfo) throws Exception {
                if (wxShareModel != null) {
                    if (!TextUtils.isEmpty(wxShareModel.getShare_pic())) {
                        pics[0] = wxShareModel.getShare_pic();
                    }
                    if (!TextUtils.isEmpty(wxShareModel.getShare_title())) {
                        titles[0] = wxShareModel.getShare_title();
                    }
                    if (wxShareModel.getPlay_share() != null) {
                        if (!TextUtils.isEmpty(wxShareModel.getPlay_share().getMeta_name())) {
                            // shareMetaName and sharePage are fields, so a later share whose reply
                            // lacks them reuses values from an earlier share; the failure path
                            // passes empty strings instead.
                            shareMetaName = wxShareModel.getPlay_share().getMeta_name();
                        }

                        if (!TextUtils.isEmpty(wxShareModel.getPlay_share().getPage())) {
                            sharePage = wxShareModel.getPlay_share().getPage();
                        }
                    }
                }

                IntentUtils.shareContentFull(activity, UrlUtils.formatPicUrl(pics[0]), shareUrl, "糖豆,咱百姓的舞台",
                        videoinfo.vid, titles[0], "分享到", 1, "0", "1", downloadUrl, shareMetaName, sharePage);

            }

            @Override
            public void onFailure(String message, int requestId) throws Exception {
                IntentUtils.shareContentFull(activity, UrlUtils.formatPicUrl(pics[0]), shareUrl, "糖豆,咱百姓的舞台",
                        videoinfo.vid, titles[0], "分享到", 1, "0", "1", downloadUrl, "", "");
            }
        });
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Exceptions from either call are caught and printed; if unbindService throws,
     * unregisterReceiver is skipped.
     */
    public void release() {
        try {
            if (serviceConnection != null) activity.unbindService(serviceConnection);
            if (downloadReceiver != null) activity.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }
}
