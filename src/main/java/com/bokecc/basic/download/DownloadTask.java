package com.bokecc.basic.download;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Runs one DownloadTask2 over HTTP into filePath/fileName. A file already partly there is resumed
 * with a Range request. State and sizes are written back to the task's database (the mp3 table
 * when isUpdate, else the video table and its backup) and reported to the task's listeners.
 */
class DownloadTask extends AsyncTask<Void, Long, DownloadState> {

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final DownloadTaskManager manager;
    private final DownloadTask2 task;
    private final boolean isUpdate;
    private volatile boolean paused;
    private boolean restarting;

    DownloadTask(DownloadTaskManager manager, DownloadTask2 task, boolean isUpdate) {
        this.manager = manager;
        this.task = task;
        this.isUpdate = isUpdate;
    }

    void start(ExecutorService executor) {
        executeOnExecutor(executor);
    }

    /**
     * Stops this run and, once it has ended, starts the task again from where its file got to.
     */
    void restart() {
        if (getStatus() == Status.FINISHED) {
            manager.startTaskQuick(task, isUpdate);
        } else {
            restarting = true;
            pause();
        }
    }

    void pause() {
        paused = true;
    }

    private File target() {
        return new File(task.getFilePath(), task.getFileName());
    }

    private void save() {
        if (isUpdate) {
            manager.removeTask(task);
        } else {
            manager.updateTaskAll(task);
        }
    }

    @Override
    protected void onPreExecute() {
        for (DownloadListener listener : manager.getListeners(task)) {
            listener.onDownloadStart();
        }
    }

    @Override
    protected DownloadState doInBackground(Void... params) {
        File file = target();
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            long done = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && done > 0 && done == task.getTotalSize()) {
                return finish(done);
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            long length = connection.getContentLength();
            long total = length < 0 ? -1 : done + length;
            task.setTotalSize(total);
            task.setDownloadedSize(done);
            task.setState(DownloadState.DOWNLOADING);
            save();
            in = connection.getInputStream();
            out = new FileOutputStream(file, done > 0);
            byte[] buffer = new byte[8192];
            long lastTime = SystemClock.elapsedRealtime();
            long lastDone = done;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (paused || isCancelled()) {
                    task.setDownloadedSize(done);
                    task.setState(DownloadState.PAUSE);
                    save();
                    return DownloadState.PAUSE;
                }
                out.write(buffer, 0, n);
                done += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                    long speed = (done - lastDone) * 1000 / Math.max(1, now - lastTime);
                    task.setDownloadedSize(done);
                    publishProgress(done, total, speed);
                    lastTime = now;
                    lastDone = done;
                }
            }
            out.flush();
            if (total > 0 && done < total) {
                throw new IOException("connection closed at " + done + " of " + total);
            }
            return finish(done);
        } catch (IOException e) {
            e.printStackTrace();
            task.setState(DownloadState.FAILED);
            save();
            return DownloadState.FAILED;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private DownloadState finish(long size) {
        task.setDownloadedSize(size);
        task.setTotalSize(size);
        task.setProgress(100);
        task.setState(DownloadState.FINISHED);
        save();
        return DownloadState.FINISHED;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        long done = values[0];
        long total = values[1];
        if (total > 0) {
            task.setProgress((int) (done * 100 / total));
        }
        task.setSpeed(values[2].intValue());
        for (DownloadListener listener : manager.getListeners(task)) {
            listener.onDownloadProgress(done, total, values[2]);
        }
    }

    @Override
    protected void onPostExecute(DownloadState state) {
        if (restarting) {
            manager.startTaskQuick(task, isUpdate);
            return;
        }
        for (DownloadListener listener : manager.getListeners(task)) {
            if (state == DownloadState.FINISHED) {
                listener.onDownloadFinish(target().getAbsolutePath());
            } else if (state == DownloadState.PAUSE) {
                listener.onDownloadPause();
            } else {
                listener.onDownloadFail();
            }
        }
    }
}
