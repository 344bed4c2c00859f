/*
 * Saves a video into the phone's camera album as vid + "c.mp4" and closes itself when done,
 * showing progress on an arc bar. startSave picks the source in order of preference. First comes a
 * local clip path from the intent, watermarked with the logo when the logo file exists and copied
 * otherwise. Next comes the proxy cache entry for vid. Last comes a fresh download of playingUrl
 * into DCIM, which is copied over and then deleted. If the target file already exists, the save is
 * reported as done at once. Each finished file is registered with the media store both through a
 * MediaScannerConnection and through a scan broadcast, and each completed or failed save ends in
 * finish().
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.bokecc.basic.download.DownloadListener;
import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.utils.StorageUtil;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.task.StatsTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.ArcProgressBar;
import com.bokecc.tinyvideo.activity.TinyVideoFilterUtils;
import com.bokecc.tinyvideo.media.HttpProxyCacheHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 规则：
 *
 * 如果手机上有相同的视频文件就直接提示保存成功
 * 没有：
 *      1.有本地裁剪文件就直接加水印提示水印成功
 *      2.已经缓存的文件,直接复制提示保存成功
 *      3.没有缓存的文件，尝试下载然后复制提示保存成功
 */
public class WaterMaskActivity extends Activity {
    String logTag = "WaterMaskActivity";
    private ArcProgressBar progressBar;
    private String savedToAlbumMsg = "已成功保存到手机相册";
    private String savingMsg = "正在保存到手机相册";

    /**
     * Kept so onDestroy can disconnect it; each save creates a new one.
     */
    private MediaScanner scanner;

    private Timer timer;

    private String vid;
    /**
     * Source for the download branch; when empty, that branch only shows a hint.
     */
    private String playingUrl; // 下载缓存地址
    private String localCopyPath; // 本地裁剪的文件路径
    private String logoPath;
    /**
     * The default target is DCIM/Camera; init may replace it.
     */
    private String saveDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + "/Camera";

    @SuppressLint("SdCardPath")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the ignored back key, this keeps the user on this screen until the save
        // ends.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_water_mask);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        init();
    }

    @SuppressLint("SdCardPath")
    private void init() {
        timer = new Timer();
        progressBar = (ArcProgressBar) findViewById(R.id.mProgressBar);
        vid = getIntent().getStringExtra("vid");
        playingUrl = getIntent().getStringExtra("playingUrl");
        localCopyPath = getIntent().getStringExtra("localcopy");
        logoPath = FileUtils2.getLogoDir() + "icon_logo_ixdatia.png";

        if (StorageUtil.isExternalStorageMounted()) {
            // A "相机" folder at the root of external storage is used instead of DCIM/Camera when it
            // exists as a directory.
            File location = new File(Environment.getExternalStorageDirectory(), "相机");
            if (location.exists() && location.isDirectory()) {
                saveDir = location.getAbsolutePath();
            }
        }
        File dir = new File(saveDir);
        if (!dir.exists()) {
            // mkdir creates only the last path element; the outcome is only logged and saving
            // continues either way.
            boolean isCreated = dir.mkdir();
            Log.d("watermask", "create camera dir = " + isCreated);
        }

        startSave();
    }

    private void startSave() {
        Map<String, String> args = new HashMap<>();
        args.put("type", "13");
        pushClick(args);

        final String fileName = vid + ".mp4";
        // 查看是否文件是否已经存在于手机，有直接提示成功
        final File fullDirName = new File(saveDir + File.separator + vid + "c.mp4");
        if (!TextUtils.isEmpty(localCopyPath)) {
            // 有本地裁剪的文件
            final String srcFile = localCopyPath;
            final String destFile = saveDir + File.separator + vid + "c.mp4";
            if (!fullDirName.exists()) {
                ToastUtils.getInstance().show(savingMsg);
                // An empty logoPath or a missing logo file falls back to a plain copy.
                if (!TextUtils.isEmpty(logoPath) && (FileUtils2.isFileExists(logoPath))) { // 加水印后提示
                    TinyVideoFilterUtils.addWaterMark(this, srcFile, logoPath, destFile, new TinyVideoFilterUtils.ProgressCallback() {
                        @Override
                        public void onProgress(int progress) {
                            progressBar.setProgress(progress);
                        }
                    }, new TinyVideoFilterUtils.ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (!isSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.getInstance().show("保存失败，请重试");
                                        finish();
                                    }
                                });
                                return;
                            }
                            // Registers the watermarked file directly, since the watermark step
                            // writes destFile itself rather than going through copyAndScan.
                            scanner = new MediaScanner(getApplicationContext(), null, destFile);
                            scanner.connect();
                            scanMedia(destFile);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtils.getInstance().showLong(savedToAlbumMsg);
                                    finish();
                                }
                            });
                        }
                    });
                } else { // 直接拷贝
                    copyAndScan(srcFile, false);
                }
            } else {
                ToastUtils.getInstance().show(savedToAlbumMsg);
                finish();
            }
        } else if (!TextUtils.isEmpty(vid) && !"0".equals(vid) && HttpProxyCacheHelper.isCached(vid)) {
            String srcFile = HttpProxyCacheHelper.getCachedPath(vid);
            srcFile = srcFile.replaceAll("file:///", "");

            if (!fullDirName.exists()) {
                ToastUtils.getInstance().show(savingMsg);
                copyAndScan(srcFile, false);
            } else {
                ToastUtils.getInstance().show(savedToAlbumMsg);
                finish();
            }
        } else if (TextUtils.isEmpty(playingUrl)) {
            ToastUtils.getInstance().show(WaterMaskActivity.this, "视频开始播放以后才可以下载哦");
            finish();
        } else {
            // The download lands in the DCIM root as vid + ".mp4", apart from the saved vid +
            // "c.mp4" copy.
            final String fileSaveDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath();

            final DownloadTask2 task = new DownloadTask2(playingUrl, fileSaveDir,
                    fileName, "downloadTinyVideo",
                    "TINY_VIDEO", "", "");
            // If the same task is already running, its record is deleted before this start.
            if (DownloadTaskManager.getInstance(WaterMaskActivity.this).isTaskRunning(task)) {
                DownloadTaskManager.getInstance(WaterMaskActivity.this).deleteTaskRecord(task);
            }
            DownloadTaskManager.getInstance(WaterMaskActivity.this).startTask(task, false);
            Log.d("water_duration2", "网络下载");
            DownloadTaskManager.getInstance(WaterMaskActivity.this).addListener(task,
                    new DownloadListener() {
                        // 下载停止时的动作
                        public void onDownloadStop() {
                        }

                        // 下载成功时的动作
                        public void onDownloadFinish(String path) {
                            // Copies the download into saveDir and then deletes it, because isDel
                            // is true.
                            copyAndScan(path, true);
                        }

                        public void onDownloadStart() {
                        }

                        // 下载暂停时的动作
                        public void onDownloadPause() {
                        }

                        // 下载失败时的动作
                        public void onDownloadFail() {
                            try {
                                // Removes any partial download before reporting failure.
                                File file = new File(fileSaveDir, fileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ToastUtils.getInstance().show("下载失败，请重新下载");
                            finish();
                        }

                        /**
                         * 下载过程中的进度回调
                         * @param alreadyFinished 已完成数据
                         * @param totalData 总数据量
                         */
                        public void onDownloadProgress(long alreadyFinished, long totalData, long diff) {
                            int percent = 0;
                            // Percent of bytes done: 5,000,000 of 20,000,000 gives 5,000,000 * 100
                            // / 20,000,000 = 25. Values over 100 are clamped before display.
                            percent = (int) (alreadyFinished * 100 / totalData);
                            Log.e("", "percent : " + percent);
                            if (progressBar != null) {
                                progressBar.setProgress(percent <= 100 ? percent : 100);
                            }
                        }

                    });
        }
    }

    /**
     * Copies srcFile to saveDir as vid + "c.mp4", optionally deletes the source and registers the
     * copy with the media store. It shows success and finishes through runOnUiThread, so it can be
     * called from the download and watermark callbacks. Delete failures are only printed.
     */
    private void copyAndScan(String srcFile, boolean isDel) {
        LogUtils.d("", "isDel :" + isDel);
        String destFile = saveDir + File.separator + vid + "c.mp4";
        FileUtils2.copyFile(srcFile, destFile);
        if (isDel) {
            try {
                FileUtils2.deleteFile(srcFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        scanner = new MediaScanner(getApplicationContext(), null, destFile);
        scanner.connect();
        scanMedia(destFile);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().show(savedToAlbumMsg);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // Disconnects any scanner still bound; errors are printed and ignored.
        try {
            if (scanner != null) {
                scanner.disconnect();
                scanner = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当在保存到手机中的时候，按下home键，然后再进入，需要重绘一下progress
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        progressBar.invalidate();
    }

    /**
     * 禁止返回键
     */
    public void onBackPressed() {
        return;
    }

    /**
     * 结束activity时不使用动画
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Media scanner connection that scans one fixed path as soon as the scan service connects;
     * connect() must be called for the scan to happen.
     */
    class MediaScanner extends MediaScannerConnection {
        private final String filePath;

        MediaScanner(Context context, MediaScannerConnectionClient client, String fileName) {
            super(context, client);
            this.filePath = fileName;
        }

        /**
         * 连接到扫描服务后扫描文件
         */
        public void onServiceConnected(ComponentName className, IBinder service) {
            super.onServiceConnected(className, service);
            scanFile(filePath, "video/avc");
        }

    }

    /**
     * Asks the media store by broadcast to scan the same file the scanner connection handles.
     */
    private void scanMedia(String path) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Queues a statistics task with the given arguments; any exception while queuing is printed
     * and ignored.
     */
    public static void pushClick(Map<String, String> args) {
        try {
            TaskExecutor.execute(new StatsTask(args), "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
