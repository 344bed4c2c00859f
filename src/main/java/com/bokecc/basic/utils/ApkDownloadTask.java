/*
 * Downloads an APK on an AsyncTask worker thread, saves it under DeviceInfo.storageDir and reports
 * to a DownloadListener. download works out the URL and a file name from a split marker, the URL
 * or the Content-Disposition header, forces an .apk suffix, then streams the body to disk in
 * 2048-byte chunks. Progress travels in a DownloadHandler message whose what, arg1 and arg2 carry
 * the percent, the bytes read and the content length; the handler turns the sizes into text with
 * formatSize before calling onProgress. onComplete or onFailure is called directly from the worker
 * thread.
 */
package com.bokecc.basic.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.bokecc.dance.app.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.DecimalFormat;

public class ApkDownloadTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = ApkDownloadTask.class.getSimpleName();
    private DownloadListener listener;
    private Context context = null;

    /**
     * Shared by all instances; each constructor increments it and copies the new value into
     * taskId, so the first task gets 10918373.
     */
    public static int taskCounter = 10918372;

    private String fileName = "";
    private String referer = "";
    private int progress = 0;
    private boolean downloadComplete = false;
    private int taskId;

    /**
     * The handler is created here, before execute, so it exists once download starts posting
     * progress messages.
     */
    public ApkDownloadTask(Context context, DownloadListener listener) {
        this.listener = listener;
        downloadComplete = false;
        taskCounter++;
        taskId = taskCounter;
        downloadComplete = false;
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new DownloadHandler(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * Only records the latest value in the progress field; the listener is not told from here.
     */
    protected void updateProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        int p = progress[0];
        if (this.progress != p) {
            this.progress = p;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return download(params);
    }

    /**
     * Runs on the worker thread. params[0] is the URL and is URL-decoded in place in the caller's
     * array; an optional params[1] is kept as referer. Any exception, such as a bad URL or a
     * failed write, ends in onFailure, and the method returns null in every case.
     */
    protected String download(String... params) {
        progress = 0;
        downloadComplete = false;
        try {
            params[0] = URLDecoder.decode(params[0]);
            URL url = new URL(params[0]);
            AppUtils.logDebugDefault("params[0]:" + params[0]);
            if (params.length > 1) {
                referer = params[1];
                AppUtils.logDebugDefault("params[1]:" + params[1]);
            }
            // When splitAtMarker yields at least two parts, the first replaces the URL and the
            // second becomes the file name; otherwise the name comes from the URL.
            String[] parts = AppUtils.splitAtMarker(params[0]);
            if (parts != null && parts.length >= 2) {
                url = new URL(parts[0]);
                fileName = parts[1];
            } else {
                fileName = AppUtils.getFileNameFromUrl(url);
            }

            URLConnection conection = url.openConnection();
            conection.connect();
            int lenghtOfFile = conection.getContentLength();
            // Used only when no name was found yet. The header bytes are reread from ISO8859-1 as
            // UTF-8 so non-Latin names survive, then the attachment prefix and quotes are
            // stripped; a missing header throws here and is swallowed, leaving the name empty.
            try {
                if (TextUtils.isEmpty(fileName)) {
                    String tmpStr = conection.getHeaderField("Content-Disposition");
                    fileName = new String(tmpStr.getBytes("ISO8859-1"), "UTF-8");
                    fileName = fileName.replace("attachment;filename=", "");
                    fileName = fileName.replace("\"", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps only the text after the last slash or backslash, so "dl/app" becomes "app";
            // with neither, max is -1 and the whole name stays.
            if (fileName != null) {
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
            }
            if (TextUtils.isEmpty(fileName))
                fileName = "bokecc.apk";

            // Case-insensitive, so "App.APK" is kept as it is while "app" becomes "app.apk".
            if (!fileName.toLowerCase().endsWith(".apk")) {
                fileName += ".apk";
            }

            // The URL is opened a second time for the body; the first connection only supplied the
            // length and the header.
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = null;
            try {
            AppUtils.ensureDirectory(DeviceInfo.storageDir);
            AppUtils.logDebugDefault("Download " + url + ", save as " + DeviceInfo.storageDir + fileName);
            // The path is storageDir and fileName joined with no separator added; an existing file
            // with that name is overwritten.
            output = new FileOutputStream(DeviceInfo.storageDir + fileName);
            byte data[] = new byte[2048];

            long total = 0;
            int bytesRead;
            int lastNotify = -1;
            while ((bytesRead = input.read(data)) != -1) {
                total += bytesRead;
                // Percent of the content length, computed in long before the cast: 512000 of
                // 2048000 bytes gives 25. With an unknown length (-1 or 0) it stays 0.
                int t = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
                // A message goes out only when the whole percent changes, so with an unknown
                // length only the first chunk sends one.
                if (lastNotify != t) {
                    handler.sendMessage(handler.obtainMessage(t, (int) total, lenghtOfFile));
                }
                output.write(data, 0, bytesRead);
                lastNotify = t;

            }

            downloadComplete = true;
            output.flush();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } finally {
                    input.close();
                }
            }
            // Called on the worker thread after both streams are closed, with the bare file name
            // rather than the full path.
            if (listener != null) {
                listener.onComplete(fileName);
            }
        } catch (Exception e) {
            AppUtils.logDebugDefault(e);
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
        }
        return null;
    }

    NotificationManager notificationManager;

    /**
     * Shared static formatter with up to two decimals and trailing zeros dropped.
     */
    static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.##");

    /**
     * Picks the largest unit that fits, in steps of 1024: 1536 gives "1.5K", 3145728 gives "3M",
     * 500 gives "500B", and zero or a negative size gives "0M".
     */
    public static CharSequence formatSize(long size) {
        if (size <= 0) {
            return "0M";
        }
        if (size >= 1024 * 1024) {// M
            return new StringBuilder(16).append(DECIMAL_FORMAT.format(size / (double) (1024 * 1024))).append("M");
        }
        if (size >= 1024) {// K
            return new StringBuilder(16).append(DECIMAL_FORMAT.format(size / (double) (1024))).append("K");
        } else {
            return size + "B";
        }
    }

    private DownloadHandler handler;

    /**
     * Holds the task through WeakHandler; when getReference returns null the message is dropped.
     * arg2 is reported as the online size and arg1 as the local size.
     */
    private static class DownloadHandler extends WeakHandler<ApkDownloadTask> {
        public DownloadHandler(ApkDownloadTask owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApkDownloadTask task = getReference();
            if (task != null) {
                if (task.listener != null)
                    task.listener.onProgress(msg.what, formatSize(msg.arg2).toString(),
                            formatSize(msg.arg1).toString());
            }
        }
    }

    /**
     * onComplete and onFailure are invoked from the download thread, while onProgress goes through
     * DownloadHandler.
     */
    public interface DownloadListener {
        void onComplete(String fileName);

        void onProgress(int percentage, String sOnlineFileSize, String sLocalFileSize);

        void onFailure();
    }

}
