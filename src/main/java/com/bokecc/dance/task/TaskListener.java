/*
 * Base listener whose callbacks all default to writing a debug log under tag, so subclasses
 * override only the ones they need. onFailedWithData logs the same "onFailed" message as onFailed.
 */
package com.bokecc.dance.task;

import com.bokecc.basic.utils.AppUtils;

public abstract class TaskListener {
    public String tag = "OnTaskExecuteListener";

    public void onPreExecute() { AppUtils.logDebug(tag, "onPreExecute"); }
    public void onCancelled() { AppUtils.logDebug(tag, "onCancelled"); }
    public void onSucceed(Object result) { AppUtils.logDebug(tag, "onSucceed"); }
    public void onFailed(Throwable ex) { AppUtils.logDebug(tag, "onFailed"); }
    public void onFailedWithData(Throwable ex,Object data){
        AppUtils.logDebug(tag, "onFailed");
    }
}
