/*
 * Sends one video display statistics model on a background thread.
 */
package com.bokecc.dance.task;

import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.statistics.VideoDisplayModel;

public class VideoDisplayTask2 extends AsyncTask<String, Integer, String> {

    private VideoDisplayModel model;

    /**
     * The task parameters are not used; any exception is printed and the task returns null, with
     * no completion callback.
     */
    protected String doRequest(String... params) {
        String videoDisplay = null;
        try {
            videoDisplay = RpcHelper.getInstance(GlobalApplication
                    .getAppContext()).reportVideoDisplay(model);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoDisplay;
    }

    @Override
    protected String doInBackground(String... params) {
        return doRequest(params);
    }

    public VideoDisplayTask2(VideoDisplayModel model) {
        this.model = model;
    }
}
