// Stand-in for the KS3 (Kingsoft cloud storage) SDK's multipart start result.
package com.ksyun.ks3.model.result;

public class InitiateMultipartUploadResult {

    private final String mBucket;
    private final String mKey;
    private final String mUploadId;

    public InitiateMultipartUploadResult(String bucket, String key, String uploadId) {
        mBucket = bucket;
        mKey = key;
        mUploadId = uploadId;
    }

    public String getBucket() {
        return mBucket;
    }

    public String getKey() {
        return mKey;
    }

    public String getUploadId() {
        return mUploadId;
    }
}
