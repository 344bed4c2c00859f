/*
 * Base for request tasks that report their outcome to a TaskListener on the main thread. A
 * subclass overrides runInBackground to do the work on the background thread, stores any payload
 * in result and any cause in error, and returns whether it succeeded. dispatchResult then picks
 * the listener method. Every listener call is skipped when the listener is null.
 */
package com.bokecc.dance.task;

import android.os.AsyncTask;

public abstract class BaseRequestTask extends AsyncTask<Object, Integer, Boolean> {

    private TaskListener callback;
    protected Object result;
    protected Throwable error;

    @Override
    protected void onPreExecute() {
        if (callback != null)
            callback.onPreExecute();
    }

    /**
     * The default reports failure, so a subclass that does not override this always ends in a
     * failure callback.
     */
    protected Boolean runInBackground(Object... params) {
        return false;
    }

    protected void dispatchResult(Boolean isSuccess) {
        // Success goes to onSucceed(result), even when result is null. A failure with a non-null
        // result goes to onFailedWithData, so the listener still gets the payload. A failure
        // without a result goes to onFailed(error).
        if (isSuccess) {
            if (callback != null)
                callback.onSucceed(result);
        } else if (callback != null && result != null) {
            callback.onFailedWithData(error, result);
        } else if (callback != null) {
            callback.onFailed(error);
        }
    }

    public BaseRequestTask(TaskListener callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        dispatchResult(isSuccess);
    }

    @Override
    protected void onCancelled() {
        try {
            this.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null)
            callback.onCancelled();
    }
}
