/*
 * Holds one feed item: the video data inherited from VideoModel plus author,
 * recommendation-tracking and ad fields. It also moves that data between representations. The
 * static convertFromNet overloads build app-side models from the data-SDK network models field by
 * field, passing each title through UrlUtils.formatTitle. convertVideoInfo flattens an instance
 * into a Videoinfo and parses numeric strings into ints on the way. clone copies one profile's
 * fields onto an object that already exists. The static methods share no state and need no call
 * order, but each reads its argument at once, so a null argument throws on the first getter.
 */
package com.bokecc.dance.models;

import android.text.TextUtils;

import com.alimama.config.MMUAdInfo;
import com.bokecc.basic.utils.UrlUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;

/**
 * Fields such as id, title, pic, the hit and comment counts, video and mp3 URLs, duration, head_t
 * and pc_uid come from VideoModel; this class reaches them only through the inherited getters and
 * setters.
 */
public class VideoUserProfile extends VideoModel {

    private String uid;
    private String name;
    private String avatar;
    private String stick;
    private String good_total;
    private String examlpe;
    private String url;
    private String isfollow;
    private String is_good;
    private String teach;
    private int width;
    private int height;
    private int item_type;
    private String distance;
    private String recommend_pic;
    private String rtag;

    private String vtype;
    private String oid;
    /**
     * Only the starting value. convertFromNet and clone overwrite it with whatever the source
     * holds, including null, so a caller cannot rely on "-1" after either has run.
     */
    private String rsource = "-1";
    private String ruuid;
    private String rank; // 推荐位置
    private String strategyid;
    private String rmodelid;
    /**
     * position and page are public and have no accessors. Neither convertVideoInfo nor clone reads
     * them, so they stay on this object only.
     */
    public String position;
    public String page;

    /**
     * Public, yet it also has a getter and setter. Of the three convertFromNet overloads, only the
     * VideoAttentionModel one sets it; convertVideoInfo and clone both carry it over.
     */
    public String val;// video_id
    private String choice; // 选择理由

    public String child_category;//标签

    private String type;
    private String status;
    private String createtime;

    private String frank;

    /**
     * Starts at 0. No method in this class reads or writes it.
     */
    public int errorLoadTime;

    /**
     * mMMUAdInfo, adItem and nativeAD are set only through their setters. None of convertFromNet,
     * convertVideoInfo or clone copies them, so a converted or cloned object starts without them.
     */
    private MMUAdInfo mMMUAdInfo;

    private NativeADDataRef adItem;
    private NativeAD nativeAD;
    /**
     * close, pull_num and is_default are filled by convertFromNet. clone and convertVideoInfo do
     * not copy them, so a cloned object keeps its own earlier values.
     */
    private int close;
    private int pull_num;
    private int is_default;

    /**
     * Starts false. Nothing in this class sets it except setHasload.
     */
    private boolean hasload;

    /**
     * The converters and clone pass this object by reference through plain setters, so every copy
     * shares one AdDataInfo, and a change made through one copy shows in all of them.
     */
    private AdDataInfo ad;

    public boolean isHasload() {
        return hasload;
    }

    public void setHasload(boolean hasload) {
        this.hasload = hasload;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public NativeAD getNativeAD() {
        return nativeAD;
    }

    public void setNativeAD(NativeAD nativeAD) {
        this.nativeAD = nativeAD;
    }

    public NativeADDataRef getAdItem() {
        return adItem;
    }

    public void setAdItem(NativeADDataRef adItem) {
        this.adItem = adItem;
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

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public MMUAdInfo getMMUAdInfo() {
        return mMMUAdInfo;
    }

    public void setMMUAdInfo(MMUAdInfo mMMUAdInfo) {
        this.mMMUAdInfo = mMMUAdInfo;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getExamlpe() {
        return examlpe;
    }

    public void setExamlpe(String examlpe) {
        this.examlpe = examlpe;
    }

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

    public AdDataInfo getAd() {
        return ad;
    }

    public void setAd(AdDataInfo ad) {
        this.ad = ad;
    }

    /**
     * Builds a new profile by copying each field from the network model through its setter. The
     * title is the one value changed on the way: it goes through UrlUtils.formatTitle. Fields the
     * source does not carry, such as val, child_category and the ad handles, keep their defaults
     * (null, 0 or false, with rsource starting at "-1").
     */
    public static VideoUserProfile convertFromNet(com.ixdatia.datasdk.model.VideoUserProfile data) {
        VideoUserProfile videoinfo = new VideoUserProfile();
        videoinfo.setId(data.getId());
        // The formatted title is what gets stored. A later clone formats it again, so formatTitle
        // is applied once per conversion step.
        videoinfo.setTitle(UrlUtils.formatTitle(data.getTitle()));
        videoinfo.setPic(data.getPic());
        videoinfo.setUser_hits(data.getUser_hits());
        videoinfo.setHits_total(data.getHits_total());
        videoinfo.setComment_total(data.getComment_total());
        videoinfo.setVideourl(data.getVideourl());
        videoinfo.setSiteid(data.getSiteid());
        videoinfo.setVid(data.getVid());
        videoinfo.setDegree(data.getDegree());
        videoinfo.setTeach(data.getTeach());
        videoinfo.setMp3url(data.getMp3url());
        videoinfo.setWidth(data.getWidth());
        videoinfo.setHeight(data.getHeight());
        videoinfo.setType(data.getType());
        videoinfo.setItem_type(data.getItem_type());
        videoinfo.setStatus(data.getStatus());
        videoinfo.setTeach(data.getTeach());
        videoinfo.setCreatetime(data.getCreatetime());
        videoinfo.setUid(data.getUid());
        videoinfo.setName(data.getName());
        videoinfo.setAvatar(data.getAvatar());
        videoinfo.setHead_t(data.getHead_t());
        videoinfo.setGood_total(data.getGood_total());
        // The recommendation-tracking values (rsource, ruuid, rank, rmodelid, strategyid) are
        // copied as they arrive, so they stay intact through convertVideoInfo into Videoinfo.
        videoinfo.setRsource(data.getRsource());
        videoinfo.setRuuid(data.getRuuid());
        videoinfo.setRank(data.getRank());
        videoinfo.setRmodelid(data.getRmodelid());
        videoinfo.setStrategyid(data.getStrategyid());
        videoinfo.setStick(data.getStick());
        videoinfo.setChoice(data.getChoice());
        videoinfo.setOid(data.getOid());
        videoinfo.setVtype(data.getVtype());
        videoinfo.setRecommend_pic(data.getRecommend_pic());
        videoinfo.setDistance(data.getDistance());
        videoinfo.setDistance(data.getDistance());
        videoinfo.setFrank(data.getFrank());
        videoinfo.setUrl(data.getUrl());
        videoinfo.setPull_num(data.getPull_num());
        videoinfo.setIs_default(data.getIs_default());
        videoinfo.setClose(data.getClose());
        videoinfo.setDuration(data.getDuration());
        videoinfo.setIs_good(data.getIs_good());
        videoinfo.setIsfollow(data.getIsfollow());
        videoinfo.setRtag(data.getRtag());
        // The same AdDataInfo reference is stored, not a copy.
        videoinfo.setAd(data.getAd());
        return videoinfo;
    }

    /**
     * Same field-by-field copy as the profile overload, but it builds a VideoAttentionModel and
     * sets val from the source where the profile overload sets choice. The result depends on
     * VideoAttentionModel exposing these same setters.
     */
    public static VideoAttentionModel convertFromNet(com.ixdatia.datasdk.model.VideoAttentionModel data) {
        VideoAttentionModel videoinfo = new VideoAttentionModel();
        videoinfo.setId(data.getId());
        // The title is normalized the same way as in the other overloads, so all three give the
        // list views formatted titles.
        videoinfo.setTitle(UrlUtils.formatTitle(data.getTitle()));
        videoinfo.setPic(data.getPic());
        videoinfo.setUser_hits(data.getUser_hits());
        videoinfo.setHits_total(data.getHits_total());
        videoinfo.setComment_total(data.getComment_total());
        videoinfo.setVideourl(data.getVideourl());
        videoinfo.setSiteid(data.getSiteid());
        videoinfo.setVid(data.getVid());
        videoinfo.setDegree(data.getDegree());
        videoinfo.setTeach(data.getTeach());
        videoinfo.setMp3url(data.getMp3url());
        videoinfo.setWidth(data.getWidth());
        videoinfo.setHeight(data.getHeight());
        videoinfo.setType(data.getType());
        videoinfo.setItem_type(data.getItem_type());
        videoinfo.setStatus(data.getStatus());
        videoinfo.setTeach(data.getTeach());
        videoinfo.setCreatetime(data.getCreatetime());
        videoinfo.setUid(data.getUid());
        videoinfo.setName(data.getName());
        videoinfo.setAvatar(data.getAvatar());
        videoinfo.setHead_t(data.getHead_t());
        videoinfo.setGood_total(data.getGood_total());
        videoinfo.setRsource(data.getRsource());
        videoinfo.setRuuid(data.getRuuid());
        videoinfo.setRank(data.getRank());
        videoinfo.setRmodelid(data.getRmodelid());
        videoinfo.setStrategyid(data.getStrategyid());
        videoinfo.setStick(data.getStick());
        videoinfo.setVal(data.getVal());
        videoinfo.setOid(data.getOid());
        videoinfo.setVtype(data.getVtype());
        videoinfo.setRecommend_pic(data.getRecommend_pic());
        videoinfo.setDistance(data.getDistance());
        videoinfo.setFrank(data.getFrank());
        videoinfo.setUrl(data.getUrl());
        videoinfo.setPull_num(data.getPull_num());
        videoinfo.setIs_default(data.getIs_default());
        videoinfo.setClose(data.getClose());
        videoinfo.setDuration(data.getDuration());
        videoinfo.setIs_good(data.getIs_good());
        videoinfo.setIsfollow(data.getIsfollow());
        videoinfo.setRtag(data.getRtag());
        videoinfo.setAd(data.getAd());
        return videoinfo;
    }

    /**
     * Builds a VideoMp3TinyVideoModel. The source's getExample feeds setExamlpe, and this overload
     * sets neither choice nor val. The recommendation-source fields (rsource, ruuid, rmodelid,
     * strategyid) and ad are not among the fields it assigns.
     */
    public static VideoMp3TinyVideoModel convertFromNet(VideoMp3TinyVideoBaseModel data) {
        VideoMp3TinyVideoModel videoinfo = new VideoMp3TinyVideoModel();
        videoinfo.setId(data.getId());
        videoinfo.setTitle(UrlUtils.formatTitle(data.getTitle()));
        videoinfo.setPic(data.getPic());
        videoinfo.setUser_hits(data.getUser_hits());
        videoinfo.setHits_total(data.getHits_total());
        videoinfo.setComment_total(data.getComment_total());
        videoinfo.setVideourl(data.getVideourl());
        videoinfo.setSiteid(data.getSiteid());
        videoinfo.setVid(data.getVid());
        videoinfo.setDegree(data.getDegree());
        videoinfo.setTeach(data.getTeach());
        videoinfo.setMp3url(data.getMp3url());
        videoinfo.setWidth(data.getWidth());
        videoinfo.setHeight(data.getHeight());
        videoinfo.setType(data.getType());
        videoinfo.setItem_type(data.getItem_type());
        videoinfo.setStatus(data.getStatus());
        videoinfo.setTeach(data.getTeach());
        videoinfo.setCreatetime(data.getCreatetime());
        videoinfo.setUid(data.getUid());
        videoinfo.setName(data.getName());
        videoinfo.setAvatar(data.getAvatar());
        videoinfo.setHead_t(data.getHead_t());
        videoinfo.setGood_total(data.getGood_total());
        videoinfo.setStick(data.getStick());
        videoinfo.setRank(data.getRank());
        videoinfo.setExamlpe(data.getExample());
        videoinfo.setOid(data.getOid());
        videoinfo.setVtype(data.getVtype());
        videoinfo.setRecommend_pic(data.getRecommend_pic());
        videoinfo.setDistance(data.getDistance());
        videoinfo.setFrank(data.getFrank());
        videoinfo.setUrl(data.getUrl());
        videoinfo.setPull_num(data.getPull_num());
        videoinfo.setIs_default(data.getIs_default());
        videoinfo.setClose(data.getClose());
        videoinfo.setDuration(data.getDuration());
        videoinfo.setIs_good(data.getIs_good());
        videoinfo.setIsfollow(data.getIsfollow());
        videoinfo.setRtag(data.getRtag());

        return videoinfo;
    }

    /**
     * Flattens this profile into a Videoinfo by direct field assignment. Three count fields are
     * strings here but ints there, so they are parsed: null or empty becomes 0, and any other text
     * must be a plain decimal integer, or Integer.parseInt throws NumberFormatException and no
     * Videoinfo is returned.
     */
    public Videoinfo convertVideoInfo() {

        Videoinfo videoinfo = new Videoinfo();
        videoinfo.id = this.getId();
        videoinfo.title = this.getTitle();
        videoinfo.pic = this.getPic();
        // Example: "" or null gives 0 and "1523" gives 1523, but " 15" or "1.5k" throws.
        videoinfo.hits_total = TextUtils.isEmpty(this.getHits_total()) ? 0 : Integer.parseInt(this.getHits_total());
        videoinfo.user_hits = this.getUser_hits();
        videoinfo.videourl = this.getVideourl();
        videoinfo.degree = this.getDegree();
        videoinfo.siteid = this.getSiteid();
        videoinfo.vid = this.getVid();
        videoinfo.mp3url = this.getMp3url();
        // status follows the same rule: "1" gives 1, and an empty string gives 0.
        videoinfo.status = TextUtils.isEmpty(this.getStatus()) ? 0 : Integer.parseInt(this.getStatus());
        videoinfo.teach = this.getTeach();
        videoinfo.type = this.getType();
        videoinfo.item_type = this.getItem_type();
        videoinfo.createtime = this.getCreatetime();
        // The test is written with the condition inverted, but the result matches the two lines
        // above: empty or null gives 0, otherwise the string is parsed.
        videoinfo.comment_total = !TextUtils.isEmpty(this.getComment_total()) ? Integer.parseInt(this.getComment_total()) : 0;
        // child_category reaches Videoinfo only if something set it on this profile first. None of
        // the convertFromNet overloads does.
        videoinfo.child_category = this.getChild_category();
        videoinfo.uid = this.getUid();
        videoinfo.name = this.getName();
        videoinfo.avatar = this.getAvatar();
        videoinfo.head_t = this.getHead_t();
        videoinfo.good_total = this.getGood_total();
        // Carries rsource through unchanged, so Videoinfo's own "-1" default is replaced, even by
        // null.
        videoinfo.rsource = this.getRsource();
        videoinfo.rank = this.getRank();
        videoinfo.rmodelid = this.getRmodelid();
        videoinfo.ruuid = this.getRuuid();
        videoinfo.strategyid = this.getStrategyid();
        videoinfo.stick = this.getStick();
        videoinfo.val = this.getVal();
        videoinfo.width = this.getWidth();
        videoinfo.height = this.getHeight();
        videoinfo.examlpe = this.getExamlpe();
        videoinfo.oid = this.getOid();
        videoinfo.vtype = this.getVtype();
        videoinfo.recommend_pic = this.getRecommend_pic();
        videoinfo.distance = this.getDistance();
        videoinfo.frank = this.getFrank();

        // duration, isfollow, is_good, rtag and ad are read through unqualified getter calls,
        // which resolve to this instance exactly as the this-qualified calls above do.
        videoinfo.duration = getDuration();

        videoinfo.isfollow = getIsfollow();
        videoinfo.is_good = getIs_good();
        videoinfo.rtag = getRtag();
        videoinfo.ad = getAd();
        return videoinfo;
    }

    /**
     * Copies item's content fields onto the existing newobj, overwriting them. Both arguments must
     * be non-null. Fields it does not touch (url, hasload, close, pull_num, is_default, the ad
     * handles, position, page, errorLoadTime) keep newobj's current values, so newobj can hold
     * leftovers from earlier use.
     */
    public static void clone(VideoUserProfile newobj, VideoUserProfile item) {
        newobj.setPic(item.getPic());
        newobj.setItem_type(item.getItem_type());
        newobj.setWidth(item.getWidth());
        newobj.setHeight(item.getHeight());
        newobj.setFrank(item.getFrank());

        // Reads the private field directly rather than through getAvatar. The result is the same,
        // since getAvatar returns that field.
        newobj.setAvatar(item.avatar);

        newobj.setChild_category(item.getChild_category());
        newobj.setChoice(item.getChoice());
        newobj.setCreatetime(item.getCreatetime());
        newobj.setDistance(item.getDistance());
        newobj.setExamlpe(item.getExamlpe());
        newobj.setGood_total(item.getGood_total());
        newobj.setName(item.getName());
        newobj.setOid(item.getOid());
        newobj.setRecommend_pic(item.getRecommend_pic());
        newobj.setRmodelid(item.getRmodelid());
        newobj.setRsource(item.getRsource());
        newobj.setRank(item.getRank());
        newobj.setRuuid(item.getRuuid());
        newobj.setStatus(item.getStatus());
        newobj.setStick(item.getStick());
        newobj.setStrategyid(item.getStrategyid());
        newobj.setTeach(item.getTeach());
        newobj.setType(item.getType());
        newobj.setUid(item.getUid());

        newobj.setVal(item.getVal());
        newobj.setVtype(item.getVtype());

        newobj.setComment_total(item.getComment_total());
        newobj.setDegree(item.getDegree());
        newobj.setDuration(item.getDuration());
        newobj.setHead_t(item.getHead_t());
        newobj.setHits_total(item.getHits_total());
        newobj.setId(item.getId());

        newobj.setMp3url(item.getMp3url());
        // pc_uid is copied here but not by convertFromNet or convertVideoInfo, so it only survives
        // profile-to-profile copies.
        newobj.setPc_uid(item.getPc_uid());
        newobj.setSiteid(item.getSiteid());
        // The title is passed through formatTitle again instead of being copied as is. If item
        // came from convertFromNet, this is its second pass.
        newobj.setTitle(UrlUtils.formatTitle(item.getTitle()));
        newobj.setUser_hits(item.getUser_hits());
        newobj.setVid(item.getVid());
        newobj.setVideourl(item.getVideourl());

        newobj.setDuration(item.getDuration());

        newobj.setIsfollow(item.getIsfollow());
        newobj.setIs_good(item.getIs_good());
        newobj.setRtag(item.getRtag());
        // The ad object is shared between item and newobj, not duplicated.
        newobj.setAd(item.getAd());
    }
}
