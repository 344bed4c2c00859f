/*
 * Downloads the audio for a music item into the tiny-video audio directory. It shows a percentage
 * loading dialog and reports the finished item to a DownloadListener. download first checks for a
 * usable local copy and reports it directly. Otherwise it checks the network, clears old task
 * records and old files, starts a DownloadTask2 through DownloadTaskManager and attaches a
 * DownloadCallback. The callback updates the task state, drives showLoading and dismissLoading on
 * the UI thread, and extracts the zip for accompaniment-lyric items before reporting. The dialog
 * and the listener are shared by every download started from one helper.
 */
package com.bokecc.tinyvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.dialog.LoadingDialog2;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.ZipExtractTask;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

public class Mp3DownloadHelper {

    public static final String TAG = Mp3DownloadHelper.class.getSimpleName();

    /**
     * Serves as the context for DownloadTaskManager, toasts and the dialog, and as the target of
     * runOnUiThread for every callback.
     */
    private Activity activity;
    private TinyMp3ItemModel mp3Item;
    /**
     * Created lazily by showLoading and then kept and reused. dismissLoading only hides it.
     */
    private LoadingDialog2 loadingDialog;

    public Mp3DownloadHelper(Activity activity, TinyMp3ItemModel item) {
        this.activity = activity;
        this.mp3Item = item;
    }

    /**
     * Both checks must pass: the manager must report the normalized URL as ready, and the file
     * must exist. For accompaniment-lyric items, the ".zip" is cut from the built name, e.g.
     * "a.zip" becomes "a", so the path checked is that of the extracted folder. A null item or an
     * empty mp3 URL gives false.
     */
    private boolean isDownloaded(TinyMp3ItemModel mp3ItemModel) {
        boolean isLocalReady = false;
        if (mp3ItemModel != null && !TextUtils.isEmpty(mp3ItemModel.getMp3url())) {
            String mp3url = mp3ItemModel.getMp3url();
            String mp3Name = TinyVideoFilterUtils.buildMp3Name(mp3ItemModel);
            String filePath = FileUtils2.getTinyVideoAudioDir() + mp3Name;
            if (mp3ItemModel.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                filePath = filePath.replace(".zip", "");
            }

            isLocalReady = DownloadTaskManager.getInstance(activity).isLocalFileReady(UrlUtils.normalizeUrl(mp3url));
            isLocalReady = isLocalReady && FileUtils2.isFileExists(filePath);
        }
        return isLocalReady;
    }

    /**
     * Entry point. visible decides whether the dialog is shown and whether the listener is called;
     * a call with visible false still downloads but reports nothing. getTag supplies the last
     * argument of the DownloadTask2.
     */
    public void download(TinyMp3ItemModel item, boolean visible) {
        if (item == null) {
            return;
        }
        String mp3Url = item.getMp3url();
        String name = item.getName();
        String id = item.getId();
        String url = item.getTag();
        if (TextUtils.isEmpty(mp3Url)) {
            ToastUtils.getInstance().showMessage(activity, "舞曲下载地址为空，会尽快为您补全哦～");
            return;
        }

        // When a ready local copy exists, the item's path is set and the listener is called only
        // if visible is true and the manager returns a non-empty local path. Otherwise nothing
        // happens.
        if (isDownloaded(item)) {
            String localPath = DownloadTaskManager.getInstance(activity).getLocalFilePath(UrlUtils.normalizeUrl(mp3Url));
            if (!TextUtils.isEmpty(localPath) && visible) {
                item.setPath(localPath);
                if (listener != null) {
                    listener.onDownloaded(item);
                }
            }
        } else {
            // 判断网络
            if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
                ToastUtils.getInstance().showToast(activity.getString(R.string.network_error_please_check), 0);
                return;
            }
            // 查询当前下载列表中是否有此地址的任务，有则删除任务记录
            DownloadTask2 downloadSelectTask = DownloadTaskManager.getInstance(activity).getTaskById(UrlUtils.normalizeUrl(mp3Url));
            if (downloadSelectTask != null) {
                DownloadTaskManager.getInstance(activity).deleteTaskRecord(downloadSelectTask);
            }
            LogUtils.info(TAG, "--mp3url-- " + mp3Url);
            if (!TextUtils.isEmpty(mp3Url)) {
                String destFileName;
                if (mp3Url.split("/").length > 2) {
                    destFileName = TinyVideoFilterUtils.buildMp3Name(item);
                    name = destFileName.substring(0, destFileName.indexOf("."));
                } else {
                    destFileName = name + getFileSuffix(mp3Url);
                }
                // 删除旧文件
                if (FileUtils2.isFileExists(FileUtils2.getTinyVideoAudioDir() + destFileName)) {
                    FileUtils2.deleteFile(FileUtils2.getTinyVideoAudioDir() + destFileName);
                    if (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                        // 伴奏歌词类型，同时删除已经解压的文件夹
                        if (FileUtils2.isFileExists(FileUtils2.getTinyVideoAudioDir() + destFileName.replace(".zip", ""))) {
                            FileUtils2.deleteDirectory(FileUtils2.getTinyVideoAudioDir() + destFileName.replace(".zip", ""));
                        }
                    }
                }

                DownloadTask2 downloadTask = new DownloadTask2(UrlUtils.normalizeUrl(mp3Url), FileUtils2.getTinyVideoAudioDir(), destFileName, name, "TINY_VIDEO", id, url);
                // 判断是否任务为下载状态
                boolean isTaskRunning = DownloadTaskManager.getInstance(activity).isTaskRunning(downloadTask);
                // A running task for the same target has its record deleted before startTask, so
                // the download restarts instead of continuing alongside.
                if (isTaskRunning) {
                    DownloadTaskManager.getInstance(activity).deleteTaskRecord(downloadTask);
                }
                // The callback is attached right after the task starts, and all progress and
                // completion reporting goes through it.
                DownloadTaskManager.getInstance(activity).startTask(downloadTask, true);
                startDownload(downloadTask, item, visible);
            }
        }
    }

    /**
     * Registers a DownloadCallback for the task. It is public, so a caller can attach to a task it
     * started itself, with its own visible choice.
     */
    public void startDownload(DownloadTask2 runningTask, TinyMp3ItemModel item, boolean visible) {
        DownloadTaskManager.getInstance(activity).addListener(runningTask, new DownloadCallback(runningTask, item, visible));
    }

    /**
     * Does nothing once the activity is finishing. The first call creates a cancelable dialog and
     * shows it; later calls change only the message and show it again if it was hidden, e.g.
     * "音乐加载中45%".
     */
    public void showLoading(String percent) {
        String loadingHint = "音乐加载中" + percent;
        if (!activity.isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog2.create(activity);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                loadingDialog.setMessage(loadingHint);
            } else {
                loadingDialog.setMessage(loadingHint);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }
    }

    /**
     * The dialog is hidden 100 ms later through a Handler tied to the calling thread's looper.
     * Every caller in this class calls from runOnUiThread, so the dismiss runs on the UI thread.
     * The dialog is kept for reuse.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, 100);
        }
    }

    /**
     * Each download gets its own callback holding its task, item and visible flag. The mp3Item
     * field here hides the outer helper's field of the same name.
     */
    class DownloadCallback implements com.bokecc.basic.download.DownloadListener {

        private DownloadTask2 downloadTask;
        private TinyMp3ItemModel mp3Item;
        private boolean visible;

        public DownloadCallback(DownloadTask2 downloadTask, TinyMp3ItemModel mp3Item, boolean visible) {
            this.downloadTask = downloadTask;
            this.mp3Item = mp3Item;
            this.visible = visible;
        }

        /**
         * Marks the task finished at 100% and sets the item's path to the directory plus the file
         * name. For lyric items, it extracts the audio-dir file named after the task into a folder
         * named after the task title on a TaskExecutor thread, and reports only after extraction.
         */
        @Override
        public void onDownloadFinish(String url) {
            Log.d(TAG, "onDownloadFinish");

            downloadTask.setState(DownloadState.FINISHED);
            downloadTask.setDownloadedSize(downloadTask.getTotalSize());
            downloadTask.setProgress(100);
            mp3Item.setPath(downloadTask.getFilePath() + downloadTask.getFileName());

            // 伴奏歌词类型需要先解压下载的zip文件
            if (mp3Item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                final String inPath = FileUtils2.getTinyVideoAudioDir() + downloadTask.getFileName();
                // The title is the name that download derived from destFileName, so this folder is
                // the one isDownloaded later checks.
                final String outPath = FileUtils2.getTinyVideoAudioDir() + downloadTask.getTitle();

                TaskExecutor.execute(new ZipExtractTask(inPath, outPath, new ZipExtractTask.ExtractCallback() {
                    @Override
                    public void onFinished(boolean isOk) {
                        Log.i(TAG, "getCallback: 解压文件 成功？  " + isOk +
                                "    in = " + inPath + "  out = " + outPath);
                        // When extraction fails, the dialog is closed and the listener is not
                        // called.
                        if (isOk) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (visible) {
                                        dismissLoading();
                                        if (listener != null) {
                                            listener.onDownloaded(mp3Item);
                                        }
                                    }

                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                }
                            });
                        }
                    }
                }), new Void[0]);
            } else {
                // For other genres, the item is reported at once. As on every success path, the
                // dialog is dismissed and the listener called only when visible.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            dismissLoading();
                            if (listener != null) {
                                listener.onDownloaded(mp3Item);
                            }
                        }

                    }
                });
            }
        }

        @Override
        public void onDownloadStart() {
            // Sets the task state and, for visible downloads, opens the dialog at "0%".
            downloadTask.setState(DownloadState.INITIALIZE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        showLoading("0%");
                    }
                }
            });
        }

        @Override
        public void onDownloadPause() {
            // Pause and stop both leave the task in the PAUSE state, and neither changes the
            // dialog.
            Log.d(TAG, "onDownloadPause");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            Log.d(TAG, "onDownloadStop");
            downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            // The dialog is closed whatever visible is, and the listener is not called, so callers
            // learn of failure only by not getting onDownloaded.
            Log.d(TAG, "onDownloadFail");
            downloadTask.setState(DownloadState.FAILED);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            });
        }

        @Override
        public void onDownloadProgress(final long downloaded, final long total, long speed) {
            // Progress is integer percent from the long values, e.g. 3000000 of 4000000 gives 75.
            // The stored task progress is not clamped; only the shown value is capped at 100.
            downloadTask.setState(DownloadState.DOWNLOADING);
            downloadTask.setDownloadedSize(downloaded);
            downloadTask.setTotalSize(total);
            downloadTask.setProgress((int) (downloaded * 100 / total));
            downloadTask.setSpeed((int) speed);

            Log.d(TAG, "percent : " + ((int) (downloaded * 100 / total)));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        int percent = (int) (downloaded * 100 / total);
                        percent = percent > 100 ? 100 : percent;
                        showLoading(percent + "%");
                    }
                }
            });
        }
    }

    private String getFileSuffix(String url) {
        return url.substring(url.lastIndexOf("."), url.length());
    }

    /**
     * Called on the UI thread with the item whose path has been set to the local file.
     */
    public interface DownloadListener {
        public void onDownloaded(TinyMp3ItemModel mp3ItemModel);
    }

    /**
     * Read at callback time rather than when download starts, so a listener set after calling
     * download still receives the result.
     */
    private DownloadListener listener;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
