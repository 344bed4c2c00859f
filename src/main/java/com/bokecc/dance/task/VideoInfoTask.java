/*
 * Loads similar videos for one video id and type in the background and hands the result to a
 * ResultCallback on the main thread.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.models.Videoinfo;

public class VideoInfoTask extends AsyncTask<String, Integer, Videoinfo.VideoinfoRequestData> {

    private String videoId;
    private String type;
    private Context context;
    private ResultCallback callback;

    public VideoInfoTask(Context context, String videoId, String type, ResultCallback callback) {
        this.context = context;
        this.videoId = videoId;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected Videoinfo.VideoinfoRequestData doInBackground(String... params) {
        try {
            // Every exception type is printed and turned into a null result, so callers must
            // handle null.
            return RpcHelper.getInstance(context).getSimilarVideos(videoId, type);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (RpcException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Videoinfo.VideoinfoRequestData videoinfoRequestData) {
        super.onPostExecute(videoinfoRequestData);
        // The callback receives the result, possibly null; nothing is delivered when no callback
        // was given.
        if (callback != null) {
            callback.onResult(videoinfoRequestData);
        }
    }


    /**
     * Implemented by callers to receive the loaded data; onResult runs on the main thread.
     */
    public interface ResultCallback {
        void onResult(Videoinfo.VideoinfoRequestData requestData);
    }
}
