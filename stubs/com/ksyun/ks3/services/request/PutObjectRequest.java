// Stand-in for the KS3 (Kingsoft cloud storage) SDK's single upload request.
package com.ksyun.ks3.services.request;

import com.ksyun.ks3.model.acl.CannedAccessControlList;

import java.io.File;

public class PutObjectRequest {

    public final String bucketName;
    public final String objectKey;
    public final File file;
    private CannedAccessControlList mCannedAcl;

    public PutObjectRequest(String bucketName, String objectKey, File file) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.file = file;
    }

    public void setCannedAcl(CannedAccessControlList cannedAcl) {
        mCannedAcl = cannedAcl;
    }
}
