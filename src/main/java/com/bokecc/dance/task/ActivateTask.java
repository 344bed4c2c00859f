/*
 * Runs an activation request off the main thread and posts the resulting model to a handler.
 * doInBackground passes its params to activate, which calls the RPC helper with a sign derived
 * from the stored account value and the first param. onPostExecute then hands the model to
 * handleResult on the main thread.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.dance.models.ActivcateModel;

public class ActivateTask extends AsyncTask {

    Exception lastException = null;
    private Context context;
    private Handler handler;

    @Override
    protected Object doInBackground(Object[] params) {
        return activate((String[]) params);
    }

    @Override
    protected void onPostExecute(Object model) {
        handleResult((ActivcateModel) model);
    }

    public ActivateTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected ActivcateModel activate(String... params) {
        ActivcateModel model = null;
        try {
            // The sign defaults to "2" and changes only for a logged-in user with a non-empty
            // stored sign: "1" maps to "0", any other value to "1".
            String sign = "2";
            if (AccountUtil.isLoggedIn()) {
                String sex = AccountUtil.getSign();
                if (!TextUtils.isEmpty(sex)) {
                    sign = sex.equals("1") ? "0" : "1";
                }
            }
            String phonenum = params[0];

            RpcHelper rpcHelper = RpcHelper.getInstance(context);
            model = rpcHelper.activate(sign, phonenum);
        } catch (Exception e) {
            e.printStackTrace();
            lastException = e;
        }
        return model;
    }

    protected void handleResult(ActivcateModel result) {
        super.onPostExecute(result);
        // A failed request is only recorded in lastException and sends no message; on success the
        // model goes out with what code 4097, unless no handler was given.
        if (lastException == null) {
            if (handler != null) {
                Message msg = android.os.Message.obtain();
                msg.obj = result;
                msg.what = 4097;
                handler.sendMessage(msg);
            }
        }
    }

}
