// Stand-in for the KS3 (Kingsoft cloud storage) SDK's multipart start request.
package com.ksyun.ks3.services.request;

import com.ksyun.ks3.model.acl.CannedAccessControlList;

public class InitiateMultipartUploadRequest {

    public final String bucketName;
    public final String objectKey;
    private String mContentType;
    private CannedAccessControlList mCannedAcl;

    public InitiateMultipartUploadRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setCannedAcl(CannedAccessControlList cannedAcl) {
        mCannedAcl = cannedAcl;
    }
}
