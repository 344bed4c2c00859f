/*
 * Downloads an APK from the "downurl" extra to the "downpath" extra on a background AsyncTask,
 * logging progress. It then tries to install the file and stops itself. The task reports through
 * an OnSelectListener: onIndexChanged carries progress, and onReset is treated as completion and
 * triggers the install.
 */
package com.bokecc.dance.services;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.interfacepack.OnSelectListener;
import com.bokecc.dance.task.TaskExecutor;

public class DownLoadAppService extends BaseService {
    private String downloadUrl;
    private String downloadPath;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DownLoadAppService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DownLoadAppService", "onStartCommand");
        // result starts at 1, which equals Service.START_STICKY. A null intent, as on a sticky
        // restart, returns that value without starting any download.
        int result = 1;
        if (intent != null) {
            downloadUrl = intent.getStringExtra("downurl");
            downloadPath = intent.getStringExtra("downpath");
            // The path goes to the listener for the install step and, as the task's second
            // parameter, for writing the file.
            TaskExecutor.execute(new DownloadTask(new DownloadUpdateListener(downloadPath)), downloadUrl,downloadPath);
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    private class DownloadUpdateListener implements OnSelectListener {
        private final String path;

        DownloadUpdateListener(String path) {
            this.path = path;
        }

        @Override
        public void onIndexChanged(int progress) {
            Log.d("DownLoadAppService", "MyUpdateListener  progress : "+progress);
        }

        @Override
        public void onReset() {
            Log.d("DownLoadAppService", "MyUpdateListener  downFinish");
            try {
                // Install failures are only printed; the service stops either way.
                IntentUtils.installApk(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopSelf();
        }
    }

    /**
     * 下载apk文件
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

        private OnSelectListener listener;

        public DownloadTask(OnSelectListener listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return download(params);
        }

        /**
         * 下载apk文件
         */
        protected Boolean download(String... params) {
            // params[0] is the URL and params[1] the destination path, matching the argument order
            // in onStartCommand.
            return FileUtils2.downloadFileWithProgress(params[0], params[1], listener);
        }
    }
}
