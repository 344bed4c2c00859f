package com.bokecc.dance.models;

import java.io.Serializable;

/**
 * 小视频播放页的一页: 视频和它来自的页面信息.
 */
public class DanceTinyPagerData implements Serializable {
    public Videoinfo videoinfo;
    public String source;
    public String pageName;
    public String pageId;
    public String page;
    public String position;
    public float ratio;
    public String vid;
    public boolean isPlaying;

    public DanceTinyPagerData(Videoinfo videoinfo, String source, String pageName, String pageId, String page,
                              String position, float ratio, String vid, boolean isPlaying) {
        this.videoinfo = videoinfo;
        this.source = source;
        this.pageName = pageName;
        this.pageId = pageId;
        this.page = page;
        this.position = position;
        this.ratio = ratio;
        this.vid = vid;
        this.isPlaying = isPlaying;
    }
}
