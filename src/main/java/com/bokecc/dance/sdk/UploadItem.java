package com.bokecc.dance.sdk;

import com.bokecc.sdk.mobile.b.c;

/**
 * A video being uploaded: its upload id, the video's details, and the upload's status (as the
 * download statuses: 100 waiting, 200 running, 300 paused, 400 done), progress and progress text.
 */
public class UploadItem {

    private String uploadId;
    private c info;
    private int status;
    private int progress;
    private String progressText;

    public UploadItem(String uploadId, c info, int status, int progress, String progressText) {
        this.uploadId = uploadId;
        this.info = info;
        this.status = status;
        this.progress = progress;
        this.progressText = progressText;
    }

    public String getUploadId() {
        return uploadId;
    }

    public c getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProgressText() {
        return progressText;
    }
}
