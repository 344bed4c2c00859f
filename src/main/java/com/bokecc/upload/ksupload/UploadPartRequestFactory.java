package com.bokecc.upload.ksupload;

import com.ksyun.ks3.services.request.UploadPartRequest;

import java.io.File;
import java.io.Serializable;

/**
 * 把一个文件切成固定大小的分块, 依次给出每一块的上传请求.
 */
public class UploadPartRequestFactory implements Serializable {
    private final String bucketName;
    private final String objectKey;
    private final String uploadId;
    private final File file;
    private final long partSize;
    private long offset = 0;
    private int partNumber = 1;
    private long uploadedSize = 0;

    public UploadPartRequestFactory(String bucketName, String objectKey, String uploadId, File file, long partSize) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadId = uploadId;
        this.file = file;
        this.partSize = partSize;
    }

    public synchronized boolean hasMoreRequests() {
        return offset < file.length();
    }

    public synchronized UploadPartRequest getNextUploadPartRequest() {
        long size = Math.min(partSize, file.length() - offset);
        UploadPartRequest request = new UploadPartRequest(bucketName, objectKey, uploadId, file, offset, partNumber++, size);
        uploadedSize = offset;
        offset += size;
        return request;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUploadId() {
        return uploadId;
    }
}
