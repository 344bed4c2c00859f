/*
 * Sends one report through RpcHelper.reportBuffer on AsyncTask's background thread and delivers
 * the Boolean outcome on the main thread. onPostExecute and onCancelled forward to handleResult
 * and handleCancel for subclasses to override.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcHelper;

public class AsyncRpcTask extends AsyncTask<String, Integer, Boolean> {

    private Context context;

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
    }

    protected void handleCancel(Boolean result) {
    }

    protected Boolean sendRequest(String... params) {
        Boolean isSuc = false;
        try {
            // The params are reordered: for params {a, b, c, d, e, f} the call is reportBuffer(d,
            // b, c, a, f, e). Callers must therefore supply them in this task's order, not
            // reportBuffer's. Fewer than six params throw, the exception is caught, and the task
            // yields false.
            isSuc = RpcHelper.getInstance(context).reportBuffer(params[3], params[1], params[2], params[0], params[5], params[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    public AsyncRpcTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    @Override
    protected void onCancelled(Boolean result) {
        handleCancel(result);
    }
}
