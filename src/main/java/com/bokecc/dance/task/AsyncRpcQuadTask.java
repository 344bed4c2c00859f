/*
 * Sends one report through RpcHelper.reportCdnSwitch on AsyncTask's background thread and delivers
 * the Boolean outcome on the main thread. doInBackground delegates to sendRequest, and
 * onPostExecute and onCancelled forward to handleResult and handleCancel, the override points for
 * subclasses.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcHelper;

public class AsyncRpcQuadTask extends AsyncTask<String, Integer, Boolean> {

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
            // Passes the first four params in order and ignores any extra ones. A shorter array
            // throws, the exception is caught, and the task reports false.
            isSuc = RpcHelper.getInstance(context).reportCdnSwitch(
                    params[0],
                    params[1],
                    params[2],
                    params[3]
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    public AsyncRpcQuadTask(Context context) {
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
