/*
 * Reports a search-click event through the RPC helper on a background thread and yields whether it
 * succeeded. The result and cancel hooks only pass on to the base class or do nothing, leaving
 * subclasses to override them.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcHelper;

public class SubmitTask extends AsyncTask {

    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return submit((String[]) params);
    }

    @Override
    protected void onCancelled(Object bmp) {
        onCancelledResult((Boolean) bmp);
    }

    @Override
    protected void onPostExecute(Object bmp) {
        deliverResult((Boolean) bmp);
    }

    public SubmitTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
    }

    protected void onCancelledResult(Boolean result) {

    }

    protected Boolean submit(String... params) {
        Boolean click_result = true;
        try {
            // Params 0 to 7 are required in this order; fewer than eight makes the indexing throw,
            // which the catch turns into false.
            String click_srpage = params[0];
            String click_src_srpage = params[1];
            String click_refer_page = params[2];
            String click_refer_area = params[3];
            String click_refer_page_mod_id = params[4];
            String click_refer_src_mod_id = params[5];
            String click_domain = params[6];
            String click_module = params[7];
            String click_dguid = "";
            // The ninth param is optional and defaults to an empty string.
            if (params.length > 8) {
                click_dguid = params[8];
            }
            RpcHelper rpcHelper = RpcHelper.getInstance(context);
            click_result = rpcHelper.reportSearchClick(click_srpage, click_src_srpage,
                    click_refer_page, click_refer_area, click_refer_page_mod_id,
                    click_refer_src_mod_id, click_domain, click_module, click_dguid);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from the indexing or the RPC call, makes the result false; otherwise
            // it is whatever the RPC helper returned.
            click_result = false;
        }
        return click_result;
    }

}
