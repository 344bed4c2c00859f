package com.bokecc.basic.download;

import com.bokecc.basic.utils.ExternalStorageContext;

import java.util.List;

/**
 * A second copy of the video download records in external storage, so they outlive a reinstall.
 */
public class BackupDownloadDao extends DownloadDBHelper {

    public BackupDownloadDao(ExternalStorageContext context, String databaseName) {
        super(context, databaseName);
    }

    List<DownloadTask2> queryAll() {
        return listAllDownloads();
    }

    void insert(DownloadTask2 task) {
        insertDownload(task);
    }

    void update(DownloadTask2 task) {
        updateDownload(task);
    }

    void delete(DownloadTask2 task) {
        deleteDownload(task);
    }
}
