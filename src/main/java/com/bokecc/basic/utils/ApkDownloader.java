/*
 * Downloads an APK from a URL on an AsyncTask background thread into DeviceInfo.storageDir and
 * reports progress either in a status-bar notification or, when a MessageDialog is supplied, in
 * that dialog's text and progress bar. doDownload resolves the URL and file name, streams the body
 * in 2 KB chunks and emits percent values. Without a dialog these go through publishProgress to
 * updateProgress and updateNotification; with a dialog they are posted as messages to
 * DownloadHandler, which calls updateDialog. Progress 0 means starting, -1 failure and 100 finish,
 * and the shared complete flag makes both views show the finished text and install the file.
 */
package com.bokecc.basic.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bokecc.basic.dialog.MessageDialog;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.services.InstallerService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.DecimalFormat;

public class ApkDownloader extends AsyncTask<String, Integer, String> {
    /**
     * Shared by all instances; the constructor increments it so each downloader posts under its
     * own notification id and concurrent downloads don't overwrite each other's notification.
     */
    public static int nextNotificationId = 10918372;
    Notification notification;
    NotificationManager notificationManager;
    private Context context = null;
    /**
     * Bare file name resolved in doDownload; the saved path is always DeviceInfo.storageDir
     * followed by this name.
     */
    private String fileName = "";
    private String title = "";
    /**
     * Last percent shown, used by updateProgress to skip repeated values.
     */
    private int lastProgress = 0;
    private int notifyId;
    /**
     * Set only after the last byte is written; it switches the status text to the finish text and
     * triggers installation.
     */
    private boolean complete = false;
    /**
     * Keeps at most two decimals and drops trailing zeros, so 1.5 prints as 1.5 and 2.0 as 2.
     */
    static final DecimalFormat sizeFormat = new DecimalFormat("0.##");

    private MessageDialog dialog;

    /**
     * Created only when a dialog is given, so dialog and handler are either both null or both set.
     */
    private DownloadHandler handler;


    /**
     * Holds the downloader through WeakHandler and turns each message into a dialog update: what
     * is the percent, arg1 the bytes received and arg2 the content length.
     */
    private static class DownloadHandler extends WeakHandler<ApkDownloader> {

        public DownloadHandler(ApkDownloader handler) {
            super(handler);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApkDownloader dlder = getReference();
            if (dlder != null) {
                // Start and failure messages carry 0 for both sizes, which formatSize renders as
                // 0M, so the size line then reads 0M/0M.
                dlder.updateDialog(dlder.context, msg.what, formatSize(msg.arg1).toString(), formatSize(msg.arg2).toString());
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return doDownload(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);

    }

    /**
     * A null message selects notification mode; otherwise progress is routed to the dialog and no
     * notification is posted.
     */
    public ApkDownloader(Context cxt, MessageDialog message, int icon) {
        nextNotificationId++;
        notifyId = nextNotificationId;
        this.complete = false;
        this.context = cxt;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (message != null) {
            dialog = message;
            handler = new DownloadHandler(this);
        }
    }

    /**
     * Values above 100 are capped; 0 shows the prepare text, -1 the failure text, and once
     * complete is set the finish text wins over the percentage. The Notification object is created
     * once and reused, while its RemoteViews layout is rebuilt on every call. Exceptions are
     * printed and swallowed so a notification error never aborts the download.
     */
    private void updateNotification(Context context, int progress) {
        try {
            if (context == null || fileName == null)
                return;
            AppUtils.logDebugDefault("Progress=" + progress + ", complete="
                    + complete);
            if (progress >= 100) {
                progress = 100;
            }
            // Falls back to the file name when no title was passed as the second parameter.
            if (TextUtils.isEmpty(title)) {
                title = fileName;
            }
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            final String status;
            if (progress == 0) {
                status = context.getString(R.string.prepareDownload) + title;
            } else if (progress == -1) {
                status = title + context.getString(R.string.downloadFail);
            } else if (complete) {
                status = title + context.getString(R.string.downloadFinish);
            } else {
                status = title
                        + String.format(context.getString(R.string.downloaded),
                        progress);
            }
            if (notification == null) {
                notification = new Notification(R.drawable.logo_28,
                        context.getString(R.string.downloading),
                        System.currentTimeMillis());
            }
            final String filePath = DeviceInfo.storageDir + fileName;
            AppUtils2.log("filePath=" + filePath);
            Intent intent = new Intent(context, InstallerService.class);
            // Only after completion does tapping the notification hand the file path to
            // InstallerService; installation is also started right away.
            if (complete) {
                intent.putExtra(
                        "FilePackageName",
                        filePath);
                IntentUtils.installApk(filePath);
            }
            notification.contentIntent = PendingIntent.getService(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notifier);
            notification.contentView.setTextViewText(R.id.line1, status);
            notification.contentView.setViewVisibility(R.id.line2, View.GONE);
            notification.contentView.setViewVisibility(R.id.progressBar,
                    View.VISIBLE);
            notification.contentView.setProgressBar(R.id.progressBar, 100,
                    progress, false);
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(this.notifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors updateNotification for dialog mode, without the title prefix, and also writes the
     * current/max size line when both strings are non-empty. On completion it starts installing
     * the saved APK and dismisses the dialog; exceptions are swallowed.
     */
    private void updateDialog(Context context, int progress, String current,
                              String max) {

        TextView size = (TextView) dialog.findViewById(R.id.download_size);
        TextView precent = (TextView) dialog.findViewById(R.id.download_precent);
        ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.download_progress);

        if (context == null)
            return;
        try {
            AppUtils.logDebugDefault("Progress=" + progress + ", complete=" + complete);
            if (progress >= 100) {
                progress = 100;
            }
            final String status;
            if (progress == 0) {
                status = context.getString(R.string.prepareDownload);
            } else if (progress == -1) {
                status = context.getString(R.string.downloadFail);
            } else if (complete) {
                status = context.getString(R.string.downloadFinish);
            } else {
                status = String.format(context.getString(R.string.downloaded), progress);
            }
            precent.setText(status);
            if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(max)) {
                String data = current + "/" + max;
                size.setText(data);
            }
            pb.setProgress(progress);

            if (complete) {
                IntentUtils.installApk(DeviceInfo.storageDir + fileName);
                this.dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs for each publishProgress value; only a change from lastProgress refreshes the
     * notification, so chunk reads that leave the percent unchanged cause no update. Dialog mode
     * shows nothing here, since it reports through the handler.
     */
    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        int newProgress = values[0].intValue();
        if (lastProgress != newProgress) {
            if (dialog == null) {
                updateNotification(context, newProgress);
            }
            lastProgress = newProgress;
        }
    }

    /**
     * params[0] is the URL, URL-decoded first, and the optional params[1] becomes the title.
     * Always returns null; success or failure is reported only as progress 100 or -1.
     */
    protected String doDownload(String... params) {
        this.lastProgress = 0;
        this.complete = false;

        InputStream input = null;
        OutputStream output = null;
        try {
            if (dialog == null) {
                updateNotification(context, 0);
            } else {
                handler.sendMessage(handler.obtainMessage(0, 0, 0));
            }

            params[0] = URLDecoder.decode(params[0]);
            URL url = new URL(params[0]);
            AppUtils.logDebugDefault("params[0]:" + params[0]);
            if (params.length > 1) {
                title = params[1];
                AppUtils.logDebugDefault("params[1]:" + params[1]);
            }
            // If the decoded URL splits at the marker into at least two parts, the first is the
            // real URL and the second the file name; otherwise the name is taken from the URL.
            String[] fileInfos = AppUtils.splitAtMarker(params[0]);
            if (fileInfos == null || fileInfos.length < 2) {
                fileName = AppUtils.getFileNameFromUrl(url);
            } else {
                url = new URL(fileInfos[0]);
                fileName = fileInfos[1];
            }
            URLConnection conn = url.openConnection();
            conn.connect();
            // Is -1 when the server sends no length; then every progress value in the loop stays 0
            // until the final 100.
            int lenghtOfFile = conn.getContentLength();
            try {
                // Last resort for the name: the Content-Disposition header, whose bytes are
                // re-read from ISO-8859-1 as UTF-8 and stripped of the attachment;filename= prefix
                // and quotes. A missing header makes this throw, which is caught and only printed.
                if (TextUtils.isEmpty(fileName)) {
                    String fileNames = conn
                            .getHeaderField("Content-Disposition");
                    fileName = new String(fileNames.getBytes("ISO8859-1"),
                            "UTF-8");
                    fileName = fileName.replace("attachment;filename=", "")
                            .replace("\"", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Strips directory parts so the file lands directly in storageDir, then defaults the
            // name and forces an .apk suffix; e.g. "app" becomes "app.apk", while "Game.APK" is
            // kept because the check is case-insensitive.
            if (!TextUtils.isEmpty(fileName))
                fileName = new File(fileName).getName();
            if (TextUtils.isEmpty(fileName))
                fileName = "bokecc.apk";
            if (!fileName.toLowerCase().endsWith(".apk"))
                fileName = fileName + ".apk";
            // The body comes from a new stream opened on the URL, separate from conn, which only
            // supplied the length and headers.
            input = new BufferedInputStream(url.openStream());
            AppUtils.ensureDirectory(DeviceInfo.storageDir);
            String saveAs = DeviceInfo.storageDir + fileName;
            AppUtils.logDebugDefault("Download " + url + ", save as "
                    + saveAs);
            output = new FileOutputStream(saveAs);
            byte data[] = new byte[2048];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                if (dialog == null) {
                    // total is a long, so total * 100 doesn't overflow for large files; e.g. 1,000
                    // of 4,000 bytes gives 25.
                    publishProgress(lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0);
                } else {
                    // Dialog mode posts every chunk with the percent, the bytes so far and the
                    // total length.
                    handler.sendMessage(handler.obtainMessage(lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0, (int) total, lenghtOfFile));
                }
                output.write(data, 0, count);
            }
            // Set before the final 100 update so both views show the finish text and install the
            // file.
            complete = true;

            output.flush();
            output.close();
            input.close();
            if (dialog == null) {
                updateNotification(context, 100);
            } else {
                handler.sendMessage(handler.obtainMessage(100, (int) total, lenghtOfFile));
            }
        } catch (Exception e) {
            AppUtils.logDebugDefault(e);
            e.printStackTrace();
            if (dialog == null) {
                updateNotification(context, -1);
            } else {
                handler.sendMessage(handler.obtainMessage(-1, 0, 0));
            }
        } finally {
            // Closes the streams also when an exception skipped the closes above; close errors are
            // ignored.
            try {
                if (output != null)
                    output.close();
            } catch (Exception ex) {
            }
            try {
                if (input != null)
                    input.close();
            } catch (Exception ex) {
            }
        }

        return null;

    }

    /**
     * Picks the largest binary unit the size reaches: 1,572,864 bytes is 1.5 × 1,048,576 and
     * prints 1.5M, 1,536 prints 1.5K, 500 prints 500B, and zero or a negative size prints 0M.
     */
    public static CharSequence formatSize(long size) {
        if (size <= 0) {
            return "0M";
        } else if (size >= 1 << 20) {
            return new StringBuilder(16).append(sizeFormat.format(((double) size)
                    / (1 << 20))).append("M");
        } else if (size >= 1 << 10) {
            return new StringBuilder(16).append(sizeFormat.format(((double) size)
                    / (1 << 10))).append("K");
        } else {
            return size + "B";
        }
    }
}
