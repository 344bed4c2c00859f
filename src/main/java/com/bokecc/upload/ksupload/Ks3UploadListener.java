/*
 * Callback contract for the KS3 uploader's progress, state changes and failures, each failure
 * tagged with a stage code.
 */
package com.bokecc.upload.ksupload;

import com.ksyun.ks3.exception.Ks3Error;

public interface Ks3UploadListener {
    void onProgress(int progress);

    void onStateChange(int state, String message);

    void onError(Ks3Error error, int failCode);
}
