/*
 * Records one recorded segment as a file path plus its play length; delete removes the file and
 * zeroes both fields, so the segment then counts as no time.
 */
package com.ixdatia.recorder.mediafile;

import com.ixdatia.recorder.FileUtil;

import java.io.Serializable;

/**
 * 多段录制的媒体单元文件信息
 * 
 */
public class MediaFileInfo implements Serializable {

    public String mediaPath;// 媒体数据文件
    public long duration;// 媒体单元的播放时长

    public void delete() {
        FileUtil.deleteFile(mediaPath);
        duration = 0;
        mediaPath = null;
    }

    public long getDuration() {
        return duration;
    }

    public String getMediaPath() {
        return mediaPath;
    }
}
