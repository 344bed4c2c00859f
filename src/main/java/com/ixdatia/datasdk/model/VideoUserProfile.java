/*
 * Adds list-item fields to VideoModel, most of them private behind getter/setter pairs, plus an
 * embedded AdDataInfo. No accessor does anything besides read or assign its field, so every
 * default comes from the field initializers.
 */
package com.ixdatia.datasdk.model;

/**
 * Adds fields and accessors only and overrides nothing from VideoModel.
 */
public class VideoUserProfile extends VideoModel {
    private String frank;
    private String choice;
    private String val;

    private String strategyid;
    private String ruuid;
    /**
     * A String here, unlike the int rank in AdDataInfo.
     */
    private String rank;
    private String rmodelid;
    /**
     * Starts as "-1" instead of null, so an object whose rsource is never assigned returns "-1"
     * from getRsource.
     */
    private String rsource = "-1";

    private String good_total;
    private String createtime;

    /**
     * width and height default to 0 when unset, so any ratio computed from them needs a zero
     * check.
     */
    private int width;
    private int height;
    /**
     * Public, unlike its neighbours, so it can be changed directly as well as through
     * setChild_category.
     */
    public String child_category;
    /**
     * item_type (an int) and type (a String) are separate fields with separate accessors.
     */
    private int item_type;
    private String type;

    private String status;
    private String stick;
    private String name;
    private String teach;
    private String avatar;
    private String vtype;

    private String oid;
    private String distance;
    private String example;
    /**
     * A reference to a whole AdDataInfo object; it is null until assigned.
     */
    private AdDataInfo ad;
    private String is_good;

    private String recommend_pic;

    private String uid;
    private String rtag;
    private String url;


    /**
     * close and is_default are ints that read 0 when never assigned.
     */
    private int close;
    private int is_default;


    private int pull_num;

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }


    public int getPull_num() {
        return pull_num;
    }

    public void setPull_num(int pull_num) {
        this.pull_num = pull_num;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getFrank() {
        return frank;
    }

    public void setFrank(String frank) {
        this.frank = frank;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getStrategyid() {
        return strategyid;
    }

    public void setStrategyid(String strategyid) {
        this.strategyid = strategyid;
    }

    public String getRuuid() {
        return ruuid;
    }

    public void setRuuid(String ruuid) {
        this.ruuid = ruuid;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRmodelid() {
        return rmodelid;
    }

    public void setRmodelid(String rmodelid) {
        this.rmodelid = rmodelid;
    }

    /**
     * Returns "-1" rather than null when never assigned, because of the field initializer.
     */
    public String getRsource() {
        return rsource;
    }

    public void setRsource(String rsource) {
        this.rsource = rsource;
    }

    public String getGood_total() {
        return good_total;
    }

    public void setGood_total(String good_total) {
        this.good_total = good_total;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTeach() {
        return teach;
    }

    public void setTeach(String teach) {
        this.teach = teach;
    }

    /**
     * Returns the String type field, not item_type.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the same public field that callers can also read directly.
     */
    public String getChild_category() {
        return child_category;
    }

    public void setChild_category(String child_category) {
        this.child_category = child_category;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public void setRecommend_pic(String recommend_pic) {
        this.recommend_pic = recommend_pic;
    }



    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }


    /**
     * Declared mid-class and spelled without an underscore, so name-based JSON mapping expects the
     * key isfollow, not the is_follow used in DanceSong and Profileinfo.
     */
    private String isfollow;

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getIs_good() {
        return is_good;
    }

    public void setIs_good(String is_good) {
        this.is_good = is_good;
    }


    public String getRtag() {
        return rtag;
    }

    public void setRtag(String rtag) {
        this.rtag = rtag;
    }

    /**
     * Returns the stored reference itself, so a caller's changes to the returned AdDataInfo show
     * up in this object.
     */
    public AdDataInfo getAd() {
        return ad;
    }

    /**
     * Stores the reference without copying; passing null clears it.
     */
    public void setAd(AdDataInfo ad) {
        this.ad = ad;
    }
}
