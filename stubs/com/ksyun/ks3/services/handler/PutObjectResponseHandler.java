// Stand-in for the KS3 (Kingsoft cloud storage) SDK's single upload callbacks.
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;

import org.apache.http.Header;

public abstract class PutObjectResponseHandler {

    public abstract void onTaskProgress(double progress);

    public abstract void onTaskSuccess(int statesCode, Header[] headers);

    public abstract void onTaskStart();

    public abstract void onTaskFinish();

    public abstract void onTaskCancel();

    public abstract void onTaskFailure(int statesCode, Ks3Error error, Header[] headers, String response, Throwable e);
}
