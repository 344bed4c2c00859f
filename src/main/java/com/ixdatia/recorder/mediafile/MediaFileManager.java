/*
 * Keeps one shared ordered list of recorded segments, appended in recording order, and derives the
 * total length and the path list from it. Removal can either just drop an entry or also delete its
 * file through MediaFileInfo.delete, while removeLastMediaFile and deleteAll delete the files too.
 */
package com.ixdatia.recorder.mediafile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 多段录制-- 文件、时间，路径管理，单例
 */
 public class MediaFileManager {
    // 多段录制的媒体单元文件列表
    private LinkedList<MediaFileInfo> mediaFileList = new LinkedList<MediaFileInfo>();
    private static MediaFileManager instance;

    /**
     * The instance is created on the first call, and every later call returns the same object, so
     * all callers share one list.
     */
    public static MediaFileManager getInstance() {
        if (instance == null) {
            instance = new MediaFileManager();
        }
        return instance;
    }

    /**
     * 录制/编辑media 总时长
     */
    public long getTotalDuration() {
        // Sums each segment's duration, and entries already deleted add zero; for example,
        // segments of 1500 and 2500 give 4000.
        long duration = 0;
        if(mediaFileList != null) {
            for(MediaFileInfo fileInfo : mediaFileList) {
                duration = duration + fileInfo.getDuration();
            }
        }
        return duration;
    }
    /**
     * 添加media path
     */
    public void addMediaFile(String path, int duration) {
        if(mediaFileList == null) {
            mediaFileList = new LinkedList<>();
        }

        MediaFileInfo info = new MediaFileInfo();
        info.duration = duration;
        info.mediaPath = path;
        mediaFileList.add(info);

    }
    /**
     * 删除MediaFile，delete为true时同时删除文件
     */
    public void removeMediaFile(MediaFileInfo fileInfo, boolean delete) {
        if(mediaFileList != null) {
            mediaFileList.remove(fileInfo);
        }
        if(fileInfo != null) {
            if(delete) {
                fileInfo.delete();// 删除文件
            }
            mediaFileList.remove(fileInfo);
        }
    }

    /**
     * 删除最后一个MediaFile及其文件
     */
    public void removeLastMediaFile() {
        if(mediaFileList != null) {
            // On an empty list the index is -1, so getMediaFile returns null and no file is
            // deleted.
            removeMediaFile(getMediaFile(mediaFileList.size()-1), true);
        }
    }


    public MediaFileInfo getMediaFile(int index) {
        return (index >= 0 && index < mediaFileList.size()) ? mediaFileList.get(index) : null;
    }

    public void deleteAll() {
        if(mediaFileList != null) {
            for(MediaFileInfo info : mediaFileList) {
                info.delete();
            }
            mediaFileList.clear();
        }
    }

    /**
     * Returns the live list rather than a new one, so changes made by the caller alter the
     * manager's state.
     */
    public LinkedList<MediaFileInfo> getMediaFileList() {
        return mediaFileList;
    }

    public MediaFileInfo getLastMediaFile() {
        // LinkedList.getLast throws NoSuchElementException when no segment has been added.
        return mediaFileList.getLast();
    }

    public List<String> getMediaPaths() {
        List<String> pathList;
        if(mediaFileList != null && !mediaFileList.isEmpty()) {
            pathList = new ArrayList<>();
            for(int i = 0; i < mediaFileList.size(); i++) {
                // Paths keep the list order, so index i matches getMediaFile(i); an empty or
                // missing list yields an empty list, never null.
                pathList.add(i, mediaFileList.get(i).getMediaPath());
            }
        } else {
            pathList = new ArrayList<>();
        }
        return pathList;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        if(mediaFileList != null) {
            sb.append("["+ mediaFileList.size() +"]");
            for(MediaFileInfo info : mediaFileList) {
                sb.append(info.mediaPath + ":" + info.duration+ "\n");
            }
        }
        return sb.toString();
    }
}
