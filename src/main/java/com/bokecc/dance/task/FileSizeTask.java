/*
 * Measures a remote file's size. On the background thread it opens an HTTP connection to the first
 * URL argument, reads the response's Content-Length, and packs it with a success flag into a
 * Result. onPostExecute hands that Result to the TaskCallback through handleResult, whether the
 * request worked or not.
 */
package com.bokecc.dance.task;

import android.os.AsyncTask;

import com.bokecc.dance.interfacepack.TaskCallback;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileSizeTask extends AsyncTask<String, Integer, FileSizeTask.Result> {

    private TaskCallback callback;

    protected Result fetchContentLength(String... downurl) {
        HttpURLConnection conn = null;
        InputStreamReader is = null;
        // A new Result starts with success false and contentLength 0, and that is what the caller
        // sees if the URL cannot be opened.
        Result result = new Result();
        try {
            // Redirects are followed for this connection only, so the target file is measured.
            conn = (HttpURLConnection) new URL(downurl[0]).openConnection();
            conn.setInstanceFollowRedirects(true);
            is = new InputStreamReader(conn.getInputStream());
            // getContentLength returns an int and gives -1 when the header is absent or unusable,
            // so success can be true while contentLength is -1.
            result.contentLength = conn.getContentLength();
            result.success = true;
        } catch (Exception e) {
            e.printStackTrace();
            result.success = false;
        } finally {
            // Both resources are null-checked because an exception can occur before either one is
            // assigned.
            if (conn != null)
                conn.disconnect();
            if (is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    protected void handleResult(Result result) {
        // callback must be non-null. onSuccess also receives failed lookups, so the receiver has
        // to check Result.success.
        callback.onSuccess(result);
    }

    public FileSizeTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(String... params) {
        return fetchContentLength(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        handleResult(result);
    }

    /**
     * Plain holder passed from the background thread to the callback. contentLength is the byte
     * count reported by the server.
     */
    public static class Result {
        public long contentLength;
        public boolean success;
    }
}
