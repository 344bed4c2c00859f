package com.bokecc.dance.sdk;

import com.alimama.config.MMUAdInfo;
import com.bokecc.basic.download.DownloadTask2;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.Date;

/**
 * A video download (or an ad row in the download list): what it is, where it comes from and goes, and how far it got. Status 100 is
 * waiting, 200 downloading, 300 paused and 400 finished.
 */
public class DownloadInfo {
    private String videoId;
    private String title;
    private int progress;
    private String progressText;
    private int status;
    private Date createTime;
    private int definition;
    private String userId;
    private String userKey;
    private String pic;
    private String videoSize;
    private String videoUrl;
    private String videoPath;
    private DownloadTask2 downloadTask;
    public int selected;
    public int selectState;
    public MMUAdInfo adInfo;
    public String adTitle;
    public String adSubTitle;
    public boolean adValid;
    public AnimatorSet animatorSet;

    public DownloadInfo() {
    }

    public DownloadInfo(String videoId, String title, int progress, String progressText, int status, Date createTime, int definition, String userId, String userKey, String pic, String videoSize, String videoUrl, String videoPath) {
        this.videoId = videoId;
        this.title = title;
        this.progress = progress;
        this.progressText = progressText;
        this.status = status;
        this.createTime = createTime;
        this.definition = definition;
        this.userId = userId;
        this.userKey = userKey;
        this.pic = pic;
        this.videoSize = videoSize;
        this.videoUrl = videoUrl;
        this.videoPath = videoPath;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public DownloadTask2 getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask2 downloadTask) {
        this.downloadTask = downloadTask;
    }
}
