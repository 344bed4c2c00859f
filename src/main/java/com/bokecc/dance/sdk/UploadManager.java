package com.bokecc.dance.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.download.DownloadInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's lists of video downloads and video uploads. The downloads are kept in memory and
 * saved to DownloadInfoManager: the unfinished ones as pending, the finished (status 400) ones as
 * downloaded. A video is known by its title, an upload by its upload id.
 */
public class UploadManager {

    private static Context sContext;
    private static List<DownloadInfo> sVideos;
    private static final List<UploadItem> sUploads = new ArrayList<>();

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        resetCache();
    }

    private static DownloadInfoManager store() {
        return DownloadInfoManager.getInstance(sContext);
    }

    /**
     * Reloads the download list from the stored pending videos.
     */
    public static synchronized void resetCache() {
        sVideos = new ArrayList<>();
        if (sContext != null) {
            List<DownloadInfo> pending = store().getPendingTasks();
            if (pending != null) {
                sVideos.addAll(pending);
            }
        }
    }

    private static List<DownloadInfo> videos() {
        if (sVideos == null) {
            resetCache();
        }
        return sVideos;
    }

    public static synchronized List<DownloadInfo> getAllVideos() {
        return new ArrayList<>(videos());
    }

    public static synchronized DownloadInfo getVideo(String title) {
        for (DownloadInfo info : videos()) {
            if (TextUtils.equals(info.getTitle(), title)) {
                return info;
            }
        }
        return null;
    }

    public static synchronized boolean containsVideo(String title) {
        return getVideo(title) != null;
    }

    public static synchronized void addVideo(DownloadInfo info) {
        removeVideo(info.getTitle());
        videos().add(info);
        if (sContext != null) {
            store().addPendingVideo(info);
        }
    }

    public static synchronized void updateVideo(DownloadInfo info) {
        List<DownloadInfo> list = videos();
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getTitle(), info.getTitle())) {
                list.set(i, info);
                return;
            }
        }
        list.add(info);
    }

    public static synchronized void removeVideo(String title) {
        DownloadInfo info = getVideo(title);
        if (info != null) {
            videos().remove(info);
        }
    }

    /**
     * Saves the download list: every video stays pending, and the finished ones are also stored as
     * downloaded.
     */
    public static synchronized void saveData() {
        if (sContext == null) {
            return;
        }
        for (DownloadInfo info : videos()) {
            store().addPendingVideo(info);
        }
        flush();
    }

    /**
     * Stores the finished videos as downloaded.
     */
    public static synchronized void flush() {
        if (sContext == null) {
            return;
        }
        for (DownloadInfo info : videos()) {
            if (info.getStatus() == 400) {
                store().removeVideoByTitle(info.getTitle());
                store().insertVideoInfo(info);
            }
        }
    }

    /**
     * Called when a screen closes: the download list is saved so nothing is lost with it.
     */
    public static void cancelAll() {
        saveData();
    }

    public static synchronized void addUpload(UploadItem item) {
        deleteItem(item.getUploadId());
        sUploads.add(item);
    }

    public static synchronized List<UploadItem> getUploadItems() {
        return new ArrayList<>(sUploads);
    }

    public static synchronized UploadItem getUploadItem(String uploadId) {
        for (UploadItem item : sUploads) {
            if (TextUtils.equals(item.getUploadId(), uploadId)) {
                return item;
            }
        }
        return null;
    }

    public static synchronized void saveItem(UploadItem item) {
        for (int i = 0; i < sUploads.size(); i++) {
            if (TextUtils.equals(sUploads.get(i).getUploadId(), item.getUploadId())) {
                sUploads.set(i, item);
                return;
            }
        }
        sUploads.add(item);
    }

    public static synchronized void deleteItem(String uploadId) {
        UploadItem item = getUploadItem(uploadId);
        if (item != null) {
            sUploads.remove(item);
        }
    }
}
