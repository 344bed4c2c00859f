// Stand-in for the KS3 (Kingsoft cloud storage) SDK's part request: contentLength bytes of the file from fileOffset, as part partNumber.
package com.ksyun.ks3.services.request;

import java.io.File;
import java.io.Serializable;

public class UploadPartRequest implements Serializable {

    public final String bucketName;
    public final String objectKey;
    public final String uploadId;
    public final long fileOffset;
    public final int partNumber;
    public final long contentLength;
    private final File mFile;

    public UploadPartRequest(String bucketName, String objectKey, String uploadId, File file, long fileOffset,
                             int partNumber, long contentLength) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadId = uploadId;
        this.mFile = file;
        this.fileOffset = fileOffset;
        this.partNumber = partNumber;
        this.contentLength = contentLength;
    }

    public File getFile() {
        return mFile;
    }
}
