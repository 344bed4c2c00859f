/*
 * Unzips one archive into a target directory on a background thread and reports success or failure
 * through ExtractCallback.
 */
package com.bokecc.dance.task;

import android.os.AsyncTask;
import android.util.Log;

import com.bokecc.basic.utils.AppUtils2;

import java.io.File;
import java.io.IOException;

public class ZipExtractTask extends AsyncTask<Void, Integer, Integer> {

    private final String logTag = "ZipExtractorTask";
    private final File zipFile;
    private final File targetDir;
    private ExtractCallback callback;

    public ZipExtractTask(String zipPath, String targetPath, ExtractCallback callback) {
        this.zipFile = new File(zipPath);
        this.targetDir = new File(targetPath);
        this.callback = callback;
        // The target directory is created here, on the calling thread; a failure is only logged,
        // and extraction is still attempted later.
        if (!targetDir.exists())
            if (!targetDir.mkdirs()) // make directories.
                Log.e(logTag, "Failed to make directories:" + targetDir.getAbsolutePath());
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Integer doInBackground(Void... params) {
        return extract(params);
    }

    protected Integer extract(Void... voids) {
        // Returns 0 when unZipFolder completes and -1 for any exception.
        try {
            AppUtils2.unZipFolder(zipFile.getAbsolutePath(), targetDir.getAbsolutePath());
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    /**
     * Empty hook for progress values.
     */
    protected void handleProgress(Integer... values) {

    }

    protected void handleResult(Integer result) {
        // A cancelled task reports neither outcome; otherwise the callback, if set, receives true
        // for a result of 0 and false for anything else.
        if (!isCancelled()) {
            if (result == 0) {
                if (callback != null) {
                    callback.onFinished(true);
                }
            } else {
                if (callback != null) {
                    callback.onFinished(false);
                }
            }
        }
    }

    public interface ExtractCallback {
        void onFinished(boolean isSuccess);
    }
}
