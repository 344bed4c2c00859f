/*
 * Runs a TaskCallback's execute on a background thread through AsyncTask and hands the outcome
 * back on the main thread. doInBackground delegates to runTask, which catches any exception from
 * execute and stores it in error instead of letting it escape the worker. onPostExecute then
 * passes the result to onSuccess when error is unset, or shows a formatted failure toast when it
 * is set. Cancellation is forwarded to onCancel, with the result or with null from the no-argument
 * hook.
 */
package com.bokecc.dance.interfacepack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;

public class BaseAsyncTask  extends AsyncTask<String, Integer, Object> {
    /**
     * Written on the worker thread in runTask and read in onPostExecute, which AsyncTask runs
     * after doInBackground returns; non-null means execute threw and the result is null.
     */
    private Exception error;
    private Context context;
    private TaskCallback callback;
    public BaseAsyncTask(Context context, TaskCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Checked before both branches, so a finishing Activity gets neither the success callback
        // nor the error toast.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            // 如果所在activity正在被销毁，就不做后续了
            return;
        }
        if (error == null) {
            if (callback != null) {
                Log.e("BaseAsyncTask" ,"onPostExecute  " + callback.toString());
                 callback.onSuccess(result);
            }
        }else {
            ToastUtils.getInstance().showToast(context, AppUtils2.getFormattedErrorMessage(context, error, R.string.home_select_failed));
        }

    }



    protected Object runTask(String... params) {

        try {
           if (callback != null){
              return callback.execute();
           }
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(String... objects) {
        return runTask(objects);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null){
            callback.onCancel(null);
        }
    }

    @TargetApi(11)
    @Override
    protected void onCancelled(Object result) {
        super.onCancelled(result);
        if (callback != null){
            callback.onCancel(result);
        }
    }

}
