// Stand-in for the KS3 (Kingsoft cloud storage) SDK's uploaded part: its number and ETag.
package com.ksyun.ks3.model;

public class PartETag {

    private final int mPartNumber;
    private final String mETag;

    public PartETag(int partNumber, String eTag) {
        mPartNumber = partNumber;
        mETag = eTag;
    }

    public int getPartNumber() {
        return mPartNumber;
    }

    public String getETag() {
        return mETag;
    }
}
