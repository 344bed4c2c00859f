package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SearchVideoModel implements Serializable {
    public String avatar;
    public String comment_total;
    public String createtime;
    public String degree;
    public String good_total;
    public String hightlight;
    public String hits_total;
    public String id;
    public int item_type;
    public String mp3url;
    public String oid;
    public String pic;
    public String recommend_pic;
    public String siteid;
    public String teach;
    public String title;
    public String uid;
    public String vid;
    public String videourl;
    public String vtype;

    public String getAvatar() {
        return avatar;
    }

    public String getComment_total() {
        return comment_total;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDegree() {
        return degree;
    }

    public String getGood_total() {
        return good_total;
    }

    public String getHightlight() {
        return hightlight;
    }

    public String getHits_total() {
        return hits_total;
    }

    public String getId() {
        return id;
    }

    public int getItem_type() {
        return item_type;
    }

    public String getMp3url() {
        return mp3url;
    }

    public String getOid() {
        return oid;
    }

    public String getPic() {
        return pic;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public String getSiteid() {
        return siteid;
    }

    public String getTeach() {
        return teach;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public String getVid() {
        return vid;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getVtype() {
        return vtype;
    }
}
