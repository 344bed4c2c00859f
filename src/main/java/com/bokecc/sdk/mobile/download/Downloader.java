package com.bokecc.sdk.mobile.download;

import java.io.File;

/**
 * 一个视频的下载任务: 下载地址或视频id, 站点id和密钥, 保存的文件和清晰度.
 */
public class Downloader {
    private File file;
    private String videoId;
    private String userId;
    private String apiKey;
    private boolean isEncrypt;
    private String url;
    private int definition = -1;

    public Downloader(String videoId, String userId, String apiKey, boolean isEncrypt, String url) {
        this.videoId = videoId;
        this.userId = userId;
        this.apiKey = apiKey;
        this.isEncrypt = isEncrypt;
        this.url = url;
    }

    public Downloader(File file, String videoId, String userId, String apiKey, boolean isEncrypt, String url) {
        this(videoId, userId, apiKey, isEncrypt, url);
        this.file = file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }
}
