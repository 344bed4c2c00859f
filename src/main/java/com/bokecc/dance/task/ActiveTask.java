/*
 * Loads an ActiveModel for the code given to the constructor on a background thread and reports
 * the outcome to a callback on the main thread. fetchActive ignores its params; any exception is
 * kept in lastException, and deliverResult then calls onError instead of onModelLoaded, so the
 * callback must not be null.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.interfacepack.ModelCallback;
import com.bokecc.dance.models.ActiveModel;

public class ActiveTask extends AsyncTask {

    Exception lastException = null;
    private Context context;
    private ModelCallback callback;
    private String code = "";

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchActive();
    }

    @Override
    protected void onPostExecute(Object model) {
        deliverResult((ActiveModel) model);
    }

    public ActiveTask(Context context, ModelCallback callback, String code) {
        this.context = context;
        this.callback = callback;
        this.code = code;
    }

    protected ActiveModel fetchActive(String... params) {
        ActiveModel active = null;
        try {
            RpcHelper rpcHelper = RpcHelper.getInstance(context);
            active = rpcHelper.getActiveModel(code);
        } catch (Exception e) {
            e.printStackTrace();
            lastException = e;
        }
        return active;
    }

    protected void deliverResult(ActiveModel result) {
        super.onPostExecute(result);
        if (lastException == null) {
            callback.onModelLoaded(result);
        } else {
            callback.onError(lastException);
        }
    }

}
