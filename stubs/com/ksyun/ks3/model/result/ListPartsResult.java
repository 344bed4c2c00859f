// Stand-in for the KS3 (Kingsoft cloud storage) SDK's part listing: the upload and the parts sent so far.
package com.ksyun.ks3.model.result;

import com.ksyun.ks3.model.PartETag;

import java.util.List;

public class ListPartsResult {

    private final String mBucket;
    private final String mKey;
    private final String mUploadId;
    private final List<PartETag> mParts;

    public ListPartsResult(String bucket, String key, String uploadId, List<PartETag> parts) {
        mBucket = bucket;
        mKey = key;
        mUploadId = uploadId;
        mParts = parts;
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

    public List<PartETag> getParts() {
        return mParts;
    }
}
