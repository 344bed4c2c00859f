/*
 * Receives an upload's outcome: success, progress in percent (0 to 100 from QiniuUploader), or an
 * error message with a status code.
 */
package com.bokecc.upload;

public interface UploadCallback {
    void onSuccess();
    void onProgress(int progress);
    void onFailure(String msg, int statusCode);
}
