package com.bokecc.dance.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bokecc.basic.utils.UploadTask;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.ixdatia.datasdk.model.PolicyModel;

/**
 * Uploads the video it is started with (the send screen's extras: filePath, uploadId, coverpath,
 * title, tag, desc, EXTRA_UPLOAD_POLICY, ...) through an UploadTask. Its binder tells the screens
 * the upload id, progress and status (200 uploading, 400 done, 500 failed).
 */
public class UploadService extends Service {

    private final UploadBinder binder = new UploadBinder();

    public class UploadBinder extends Binder {
        private volatile String uploadId = "";
        private volatile int progress;
        private volatile int status;
        private volatile boolean running;

        public String getUploadId() {
            return uploadId;
        }

        public void setUploadId(String uploadId) {
            this.uploadId = uploadId;
        }

        public int getProgress() {
            return progress;
        }

        public void setUploadProgress(int progress) {
            this.progress = progress;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
            running = status == 200;
        }

        public boolean isIdle() {
            return !running;
        }

        public boolean canUpload() {
            return NetWorkHelper.isNetworkAvailable(UploadService.this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("filePath") != null && binder.isIdle()) {
            String backgroundNum = intent.getStringExtra("EXTRA_BACKGROUND_NUM");
            int background = 0;
            try {
                background = Integer.valueOf(backgroundNum);
            } catch (NumberFormatException e) {
                background = 0;
            }
            new UploadTask(this, intent.getStringExtra("activeid"), binder, intent.getStringExtra("mp3id"),
                    intent.getStringExtra("EXTRA_IMG_ID"), background, intent.getStringExtra("title"),
                    intent.getStringExtra("EXTRA_FROM_TEMPLATE"), intent.getStringExtra("EXTRA_CAMERA_INDEX"),
                    intent.getLongExtra("time", 0), intent.getStringExtra("tag"), intent.getStringExtra("desc"), true,
                    (PolicyModel) intent.getSerializableExtra("EXTRA_UPLOAD_POLICY"), intent.getStringExtra("uploadId"),
                    intent.getStringExtra("videoId"), intent.getBooleanExtra("EXTRA_UPLOAD_TINY_VIDEO", false),
                    intent.getStringExtra("coverpath")).start(intent.getStringExtra("filePath"));
        }
        return START_NOT_STICKY;
    }
}
