package com.bokecc.dance.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads one video at a time into "title.mp4" in the download folder, resuming a partial file.
 * It is started with the extras title and downloadurl (or videourl), keeps the video's row in
 * UploadManager up to date, and broadcasts ACTION_DOWNLOADING with the title and status (200
 * running, 300 paused, 400 done; a failure adds errorCode, errorMessage and errorProgress), then
 * ACTION_DOWNLOADED once a video is complete.
 */
public class DownloadService extends Service {

    public static final String ACTION_DOWNLOADING = "com.bokecc.basic.download.service.downloading";
    public static final String ACTION_DOWNLOADED = "com.bokecc.basic.download.service.downloaded";

    private final DownloadBinder binder = new DownloadBinder();
    private volatile String title;
    private volatile String url;
    private volatile int status;
    private volatile int progress;
    private volatile String progressText = "";
    private volatile boolean pauseRequested;
    private volatile boolean stopRequested;
    private Thread worker;

    public class DownloadBinder extends Binder {

        public int getProgress() {
            return progress;
        }

        public String getProgressText() {
            return progressText;
        }

        public String getTitle() {
            return title;
        }

        public int getStatus() {
            return status;
        }

        /**
         * True while no video is downloading (none started, or the last one paused, stopped or
         * ended).
         */
        public boolean isIdle() {
            return worker == null || !worker.isAlive();
        }

        /**
         * True when no video is in hand at all: none was started or the last one was stopped or
         * finished.
         */
        public boolean isStop() {
            return isIdle() && status != 300;
        }

        public void pause() {
            pauseRequested = true;
        }

        public void resume(boolean restart, String videoUrl) {
            if (restart) {
                File file = new File(FileUtils2.getDownloadDir(), title + ".mp4");
                file.delete();
            }
            start(title, TextUtils.isEmpty(url) ? videoUrl : url);
        }

        public void stop() {
            stopRequested = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("title"))) {
            String downloadUrl = intent.getStringExtra("downloadurl");
            start(intent.getStringExtra("title"),
                    TextUtils.isEmpty(downloadUrl) ? intent.getStringExtra("videourl") : downloadUrl);
        }
        return START_NOT_STICKY;
    }

    private synchronized void start(final String videoTitle, final String videoUrl) {
        if (worker != null && worker.isAlive()) {
            return;
        }
        title = videoTitle;
        url = videoUrl;
        pauseRequested = false;
        stopRequested = false;
        progress = 0;
        progressText = "";
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(videoTitle, videoUrl);
            }
        }, "DownloadService");
        worker.start();
    }

    private void download(String videoTitle, String videoUrl) {
        File file = DownloadPathUtil.createFile(videoTitle);
        if (file == null || TextUtils.isEmpty(videoUrl)) {
            fail(videoTitle, ErrorCode.INVALID_REQUEST, "no file or url");
            return;
        }
        setStatus(videoTitle, 200);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            long done = file.length();
            connection = (HttpURLConnection) new URL(videoUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(videoTitle, ErrorCode.NETWORK_ERROR, "HTTP " + code);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            long total = done + Math.max(0, connection.getContentLength());
            in = connection.getInputStream();
            out = new FileOutputStream(file, done > 0);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (stopRequested) {
                    status = 0;
                    return;
                }
                if (pauseRequested) {
                    setStatus(videoTitle, 300);
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                updateProgress(videoTitle, done, total);
            }
            out.flush();
            updateProgress(videoTitle, done, done);
            setStatus(videoTitle, 400);
            Intent finished = new Intent(ACTION_DOWNLOADED);
            finished.putExtra("title", videoTitle);
            sendBroadcast(finished);
        } catch (IOException e) {
            e.printStackTrace();
            fail(videoTitle, ErrorCode.NETWORK_ERROR, e.getMessage());
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void updateProgress(String videoTitle, long done, long total) {
        int percent = total > 0 ? (int) (done * 100 / total) : 0;
        progressText = String.format(Locale.US, "%.1fM/%.1fM", done / 1048576.0, total / 1048576.0);
        if (percent == progress) {
            return;
        }
        progress = percent;
        DownloadInfo info = UploadManager.getVideo(videoTitle);
        if (info != null) {
            info.setProgress(percent);
            info.setProgressText(progressText);
            info.setVideoSize(String.format(Locale.US, "%.1fM", total / 1048576.0));
            info.setVideoPath(FileUtils2.getDownloadDir());
            UploadManager.updateVideo(info);
        }
    }

    private void setStatus(String videoTitle, int newStatus) {
        status = newStatus;
        DownloadInfo info = UploadManager.getVideo(videoTitle);
        if (info != null) {
            info.setStatus(newStatus);
            if (newStatus == 400) {
                info.setProgress(100);
            }
            UploadManager.updateVideo(info);
        }
        Intent intent = new Intent(ACTION_DOWNLOADING);
        intent.putExtra("title", videoTitle);
        intent.putExtra("status", newStatus);
        sendBroadcast(intent);
    }

    private void fail(String videoTitle, ErrorCode errorCode, String message) {
        status = 300;
        DownloadInfo info = UploadManager.getVideo(videoTitle);
        if (info != null) {
            info.setStatus(300);
            UploadManager.updateVideo(info);
        }
        Intent intent = new Intent(ACTION_DOWNLOADING);
        intent.putExtra("title", videoTitle);
        intent.putExtra("status", 300);
        intent.putExtra("errorCode", errorCode.Value());
        intent.putExtra("errorMessage", message);
        intent.putExtra("errorProgress", progress);
        sendBroadcast(intent);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
