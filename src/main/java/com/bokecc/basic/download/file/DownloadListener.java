/*
 * Callbacks a download client receives as one url's transfer starts, advances, fails or finishes.
 */
package com.bokecc.basic.download.file;

public interface DownloadListener {

    void onStart(String url);

    void onProgress(String url, int progress);

    void onFailure();

    void onComplete(String url, String savePath, String fileName);
}
