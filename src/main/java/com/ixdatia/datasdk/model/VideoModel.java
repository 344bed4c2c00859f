package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 视频的基本信息, 列表和播放页的模型都从它扩展.
 */
public class VideoModel implements Serializable {
    private String id;
    private String title;
    private String pic;
    private String user_hits;
    private String hits_total;
    private String comment_total;
    private String videourl;
    private String siteid;
    private String vid;
    private String degree;
    private String mp3url;
    private String head_t;
    private String duration;
    private String pc_uid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUser_hits() {
        return user_hits;
    }

    public void setUser_hits(String user_hits) {
        this.user_hits = user_hits;
    }

    public String getHits_total() {
        return hits_total;
    }

    public void setHits_total(String hits_total) {
        this.hits_total = hits_total;
    }

    public String getComment_total() {
        return comment_total;
    }

    public void setComment_total(String comment_total) {
        this.comment_total = comment_total;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getMp3url() {
        return mp3url;
    }

    public void setMp3url(String mp3url) {
        this.mp3url = mp3url;
    }

    public String getHead_t() {
        return head_t;
    }

    public void setHead_t(String head_t) {
        this.head_t = head_t;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPc_uid() {
        return pc_uid;
    }

    public void setPc_uid(String pc_uid) {
        this.pc_uid = pc_uid;
    }
}
