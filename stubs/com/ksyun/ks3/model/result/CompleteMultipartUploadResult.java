// Stand-in for the KS3 (Kingsoft cloud storage) SDK's multipart completion result: where the object now is.
package com.ksyun.ks3.model.result;

public class CompleteMultipartUploadResult {

    private final String mLocation;

    public CompleteMultipartUploadResult(String location) {
        mLocation = location;
    }

    public String getLocation() {
        return mLocation;
    }
}
