/*
 * Sends one report through RpcHelper.reportCdnSpeed on AsyncTask's background thread and delivers
 * the Boolean outcome on the main thread. doInBackground delegates to sendRequest, while
 * onPostExecute and onCancelled forward to handleResult and handleCancel, which subclasses can
 * override to act on the outcome.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcHelper;

public class AsyncRpcCTask extends AsyncTask<String, Integer, Boolean> {

    private Context context;

    protected void onPreExecute(){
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
            // Needs at least five params, forwarded in order with a fixed sixth argument "1". A
            // shorter array throws ArrayIndexOutOfBoundsException, which is caught, so the task
            // reports false.
            isSuc = RpcHelper.getInstance(context).reportCdnSpeed(
                    params[0],
                    params[1],
                    params[2],
                    params[3],
                    params[4],
                    "1"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    public AsyncRpcCTask(Context context) {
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
