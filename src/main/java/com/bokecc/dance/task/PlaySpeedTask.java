/*
 * Reports a play-speed statistics model on a background thread, first setting its isnew field from
 * the account state. The outcome goes to handleResult, which, like handleCancel, is a method
 * subclasses can override.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;

public class PlaySpeedTask extends AsyncTask<String, Integer, Boolean> {
    private VideoPlaySpeedModel model;
    private Context context;
    /**
     * Set when the report throws; doRequest then returns null.
     */
    private Exception error = null;

    protected Boolean doRequest(String... params) {

        // "2": not logged in; "0" / "1" depend on the account's sign value
        String isnew = "2";
        // A logged-in account with an empty sign also keeps "2"; a sign of "1" gives "0", and any
        // other non-empty sign gives "1".
        try {
            if (AccountUtil.isLoggedIn()) {
                String sign = AccountUtil.getSign();
                if (!TextUtils.isEmpty(sign)) {
                    if (sign.equals("1")) {
                        isnew = "0";
                    } else {
                        isnew = "1";
                    }
                }
            }
            // The passed-in model is modified in place before it is sent.
            model.isnew = isnew;
            return RpcHelper.getInstance(context).reportPlaySpeed(model);
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }

        return null;

    }

    @Override
    protected Boolean doInBackground(String... params) {
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);

    }

    @Override
    protected void onCancelled(Boolean result) {
        handleCancel(result);
    }

    /**
     * Empty hook called when the task is cancelled.
     */
    protected void handleCancel(Boolean result) {
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        if (null == error) {

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    public PlaySpeedTask(Context context,VideoPlaySpeedModel model) {
        this.context = context;
        this.model = model;
    }
}
