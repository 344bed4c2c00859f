/*
 * Keeps one process-wide entry point for video download records, sending pending tasks to a
 * DownloadStore and stored download rows to a DownloadDbHelper. Removal by title clears both
 * places.
 */
package com.bokecc.basic.download;

import android.content.Context;

import com.bokecc.basic.utils.ExternalStorageContext;
import com.bokecc.dance.sdk.DownloadInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadInfoManager {

    /**
     * 控制最大同时下载量
     */
    private static int maxThreads = 2;
    private static ExecutorService executor = Executors.newFixedThreadPool(maxThreads);
    private static DownloadInfoManager instance;

    private DownloadDbHelper dbHelper;
    private DownloadStore store;

    private DownloadInfoManager(Context context) {
        store = new DownloadStore(context);
        dbHelper = new DownloadDbHelper(new ExternalStorageContext(context));
    }

    /**
     * Built lazily once; the context of the first call is kept and later contexts are ignored.
     */
    public static synchronized DownloadInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadInfoManager(context);
        }
        return instance;
    }

    public List<DownloadInfo> getPendingTasks() {
        return store.queryAll();
    }

    public List<DownloadInfo> getDownloadedTasks() {
        // Returns the helper's rows with status 400, or null when that query failed.
        return dbHelper.queryDownloadingVideos();
    }

    public void updateVideoInfo(DownloadInfo info) {
        dbHelper.updateVideoInfo(info);
    }

    public void insertVideoInfo(DownloadInfo info) {
        dbHelper.insertVideoInfo(info);
    }

    public void addPendingVideo(DownloadInfo info) {
        store.insert(info);
    }

    public void removeVideoByTitle(String title) {
        dbHelper.deleteVideoByTitle(title);
        // The same title is deleted from the database first, then from the store.
        store.delete(title);
    }
}
