// Stand-in for the KS3 (Kingsoft cloud storage) SDK's multipart completion request, built from a part listing.
package com.ksyun.ks3.services.request;

import com.ksyun.ks3.model.result.ListPartsResult;

public class CompleteMultipartUploadRequest {

    public final ListPartsResult parts;

    public CompleteMultipartUploadRequest(ListPartsResult parts) {
        this.parts = parts;
    }
}
