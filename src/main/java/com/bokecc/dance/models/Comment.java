/*
 * Flat, serialisable record for one list item, used for comments and, through convertVideo, for
 * videos; fromJson fills it with fastjson, and most server values are kept as strings. Besides
 * parsed fields it carries client-side list state: whether a header or ad was shown, an exposure
 * flag, an ad info object and an ad container view. convertVideo builds a fresh Comment from a
 * Videoinfo and marks it with local_item_type 2.
 */
package com.bokecc.dance.models;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alimama.config.MMUAdInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable {
    /**
     * A fixed value, so Java serialisation compares this constant rather than a UID computed from
     * the class shape; adding or removing fields keeps older streams readable.
     */
    private static final long serialVersionUID = -1;
    public String recommend_pic;
    public int width;
    public int height;
    public String id;
    public String oid;
    public String vid;
    public String title;
    public String name;
    public String hits_total;
    public String pic;
    public String videourl;
    public String comment_total;
    public String user_hits;
    public String cid;
    public String siteid;
    public String createtime;
    public String content;
    public String uid;
    public String avatar;
    public String logo;
    public String time;
    public String level;
    public String degree;
    public String type;
    public String recontent;
    public String reuid;
    public String rename;
    public String strategyid;
    public String rsource;
    public String ruuid;
    public String vtype;
    public String rmodelid;
    public String good_total;
    public int hot;
    public String mp3url;
    public String rank;
    public String head_t;
    public String duration;
    public String teach;
    public String pc_uid;
    public String adname;
    public int item_type;
    public int praise;
    public int local_item_type;
    public boolean isShowHeader;
    public boolean hasShowAds;
    public boolean isExposured;
    public boolean isad;
    public MMUAdInfo mmuAdInfo;
    /**
     * android View is not Serializable, so this must be null when a Comment goes through Java
     * serialisation, which writes every non-transient field.
     */
    public View adContainer;

    public static Comment fromJson(String json) {
        return JSON.parseObject(json, Comment.class);
    }

    /**
     * Does not read or change this; it returns a new Comment. Only the fields listed below are
     * copied, so comment-specific ones such as content, name, recontent and all ad state keep
     * their defaults.
     */
    public Comment convertVideo(Videoinfo videoinfo){
        Comment c = new Comment();
        c.id = videoinfo.id;
        c.title = videoinfo.title;
        c.pic = videoinfo.pic;
        // Prefixing "" turns the value into a String whatever its type, so 1200 becomes "1200" and
        // a null reference becomes "null"; comment_total below works the same way.
        c.hits_total = "" + videoinfo.hits_total;
        c.user_hits = videoinfo.user_hits;
        c.comment_total = "" + videoinfo.comment_total;
        c.videourl = videoinfo.videourl;
        c.siteid = videoinfo.siteid;
        c.vid = videoinfo.vid;
        c.degree = videoinfo.degree;
        c.mp3url = videoinfo.mp3url;
        c.duration = videoinfo.duration;
        c.pc_uid = videoinfo.pc_uid;
        // Set only here; records from fromJson keep the int default 0 unless the JSON supplies the
        // key.
        c.local_item_type = 2;
        c.rsource = videoinfo.rsource;
        c.good_total = videoinfo.good_total;
        c.item_type = videoinfo.item_type;
        c.oid = videoinfo.oid;
        c.rank = videoinfo.rank;
        c.ruuid = videoinfo.ruuid;
        c.avatar = videoinfo.avatar;
        c.rmodelid = videoinfo.rmodelid;
        c.teach = videoinfo.teach;
        c.uid = videoinfo.uid;
        c.head_t = videoinfo.head_t;
        c.createtime = videoinfo.createtime;
        c.strategyid = videoinfo.strategyid;
        c.vtype = videoinfo.vtype;
        c.recommend_pic = videoinfo.recommend_pic;
        c.width = videoinfo.width;
        c.height = videoinfo.height;
        return  c;
    }

    /**
     * Declared after convertVideo but still part of the parsed record; convertVideo does not copy
     * these four.
     */
    public String head_effect_url;
    public String head_effect;
    public int goods_medal;
    public int lite_medal;

    /**
     * Page wrapper: the page size and the parsed list of comments.
     */
    public static class CommentRequestData {
        public int pagesize;
        public ArrayList<Comment> datas;
    }
}
