/*
 * Sends a click statistics report on a background thread, built the same way as StatsPostTask but
 * using reportClick and reportClickEvent. Each constructor fills a different subset of key, value,
 * type, extra and source; submit runs the map form.
 */
package com.bokecc.dance.task;

import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.app.GlobalApplication;

import java.util.Map;

public class StatsTask extends AsyncTask<String, Integer, String> {

    private String key;
    private String value;
    private String type;
    private String extra;
    private String source;
    /**
     * When non-null and non-empty, it wins over the separate fields.
     */
    private Map<String, String> params;

    public StatsTask(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public StatsTask(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public StatsTask(String key, String value, String type,String extra, String source) {
        this.key = key;
        this.value = value;
        this.type = type;
        this.extra = extra;
        this.source = source;
    }

    public StatsTask(Map<String, String> params) {
        this.params = params;
    }

    protected String doRequest(String... params) {
        String ret = null;
        try {
            if (this.params != null && this.params.size() > 0) {
                ret = RpcHelper.getInstance(GlobalApplication.getAppContext()).reportClick(this.params);
            } else {
                // Fields the chosen constructor did not set are passed as null, for example extra
                // and source with the three-argument constructor.
                ret = RpcHelper.getInstance(GlobalApplication.getAppContext()).reportClickEvent(key, value, type, extra, source);
            }
        } catch (Exception e) {
            // Any failure is printed, and the task returns null.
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
            StatsTask statsTask = new StatsTask(params);
            // Runs on the thread pool through TaskExecutor; the empty string parameter is not
            // read.
            TaskExecutor.execute(statsTask, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
