package com.bokecc.danceshow.widget;

/**
 * One extracted thumbnail: the saved JPEG (null when no frame was decoded) and its time in ms.
 */
public class VideoEditInfo {
    public String path;
    public long time;
}
