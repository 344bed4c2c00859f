// Stand-in for the KS3 (Kingsoft cloud storage) SDK's multipart completion callbacks.
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.result.CompleteMultipartUploadResult;

import org.apache.http.Header;

public abstract class CompleteMultipartUploadResponseHandler {

    public abstract void onSuccess(int statesCode, Header[] headers, CompleteMultipartUploadResult result);

    public abstract void onFailure(int statesCode, Ks3Error error, Header[] headers, String response, Throwable e);
}
