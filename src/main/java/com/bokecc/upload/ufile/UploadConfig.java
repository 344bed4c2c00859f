/*
 * Holds the bucket, video id, callback URL, callback body and local file, which UFileUploader
 * reads once in its constructor.
 */
package com.bokecc.upload.ufile;

import com.ixdatia.datasdk.model.PolicyModel;

import java.io.File;

public class UploadConfig {
    private String bucket;
    private String videoUniqid;
    private String callbackUrl;
    private String callbackBody;
    private File file;

    public String getBucket() {
        return bucket;
    }

    public String getVideoUniqid() {
        return videoUniqid;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getCallbackBody() {
        return callbackBody;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Copies four fields from the policy but leaves file null, so setFile must be called before
     * the config reaches UFileUploader.
     */
    public static UploadConfig fromPolicy(PolicyModel policy) {
        UploadConfig config = new UploadConfig();
        config.callbackUrl = policy.getCall_backurl();
        config.callbackBody = policy.getCall_backbody();
        config.videoUniqid = policy.getVideo_uniqid();
        config.bucket = policy.getBucket();
        return config;
    }
}
