/*
 * Work run by BaseAsyncTask: execute runs off the main thread, then onSuccess or onCancel is
 * called on the main thread.
 */
package com.bokecc.dance.interfacepack;

public interface TaskCallback {
    public Object execute(String... params);
    public void onSuccess(Object result);
    public void onCancel(Object result);
}
