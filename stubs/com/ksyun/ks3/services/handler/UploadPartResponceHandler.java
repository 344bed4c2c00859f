// Stand-in for the KS3 (Kingsoft cloud storage) SDK's part upload callbacks.
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.PartETag;

import org.apache.http.Header;

public abstract class UploadPartResponceHandler {

    public abstract void onTaskProgress(double progress);

    public abstract void onSuccess(int statesCode, Header[] headers, PartETag result);

    public abstract void onFailure(int statesCode, Ks3Error error, Header[] headers, String response, Throwable e);
}
