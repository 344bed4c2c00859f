/*
 * Sends a display statistics report on a background thread, either as a parameter map or as a key,
 * value and type triple; submit is the shortcut for the map form.
 */
package com.bokecc.dance.task;

import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.app.GlobalApplication;

import java.util.Map;

public class StatsPostTask extends AsyncTask<String, Integer, String> {

    private String key;
    private String value;
    private String type;
    /**
     * When set and non-empty, it takes priority over key, value and type.
     */
    private Map<String, String> params;

    public StatsPostTask(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public StatsPostTask(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public StatsPostTask(Map<String, String> params) {
        this.params = params;
    }

    protected String doRequest(String... params) {
        String ret = null;
        try {
            // A null or empty map falls back to reportDisplayById, and any field the chosen
            // constructor did not set is passed as null.
            if (this.params != null && this.params.size() > 0) {
                ret = RpcHelper.getInstance(GlobalApplication.getAppContext()).reportDisplay(this.params);
            } else {
                ret = RpcHelper.getInstance(GlobalApplication.getAppContext()).reportDisplayById(key, value, type);
            }
        } catch (Exception e) {
            // Errors are only printed; the task then returns null.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected String doInBackground(String... params) {
        return doRequest(params);
    }

    public static void submit(Map<String, String> params){
        try {
            StatsPostTask statsTask = new StatsPostTask(params);
            // The "" argument is not read by doRequest.
            TaskExecutor.execute(statsTask, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
