/*
 * Receives UFileUploader's progress, coded failures and raw state codes.
 */
package com.bokecc.upload.ufile;

public interface UFileUploadListener {
    void onProgress(int progress);

    void onFailure(String error, int failedCode);

    void onStateChange(int state);
}
