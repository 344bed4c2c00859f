package com.bokecc.basic.download;

/**
 * Callbacks of a download task, made on the main thread.
 */
public interface DownloadListener {

    void onDownloadStart();

    void onDownloadProgress(long downloadedSize, long totalSize, long speed);

    void onDownloadPause();

    void onDownloadStop();

    void onDownloadFinish(String filePath);

    void onDownloadFail();
}
