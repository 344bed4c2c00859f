// Stand-in for the Aliyun crop SDK's callback.
package com.aliyun.crop.supply;

public interface CropCallback {

    void onProgress(int percent);

    void onError(int errorCode);

    void onComplete(long outputFileSize);

    void onCancelComplete();
}
