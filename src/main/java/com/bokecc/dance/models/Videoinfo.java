/*
 * Serializable data holder for a video or feed entry, with public fields that fastjson fills from
 * and writes to JSON by name. The static fromJson and tojsonString pair converts single entries.
 * The nested classes are envelopes for server responses: HomeInfoRequestData holds several named
 * Videoinfo lists plus index and recommend lists, Indexlist describes one index entry, and
 * VideoinfoRequestData wraps one paged list. Field initializers give the values a parsed object
 * has when its JSON lacks that key.
 */
package com.bokecc.dance.models;

import com.alibaba.fastjson.JSON;
import com.alimama.config.MMUAdInfo;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.io.Serializable;
import java.util.List;
import java.util.ArrayList;

public class Videoinfo implements Serializable
{
    /**
     * Named int constants 1 to 7. Nothing in this class compares them with any field.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_LIVE = 2;
    public static final int TYPE_TINY_VIDEO = 3;
    public static final int TYPE_ACTIVE = 4;
    public static final int TYPE_VIDEO_COLLECTION = 5;//合辑
    public static final int TYPE_TINY_VIDEO_RECOMMEND = 6;//小视频推荐
    public static final int TYPE_AD = 7;
    /**
     * Fixed explicitly, so Java serialization does not compute a new ID when fields change. Older
     * serialized data still loads after a change, and fields it lacks take their defaults.
     */
    private static final long serialVersionUID = -1L;

    public String id;
    public String title;
    public String short_title;
    public String pic;
    /**
     * Declared int here but held as a string in VideoUserProfile. convertVideoInfo parses it, with
     * empty becoming 0.
     */
    public int hits_total;
    public String user_hits;
    public String videourl;
    public String degree;
    public String siteid;
    public String vid;
    public String mp3url;
    public int status;
    public String teach;
    public String type;
    public int item_type;
    public String createtime;
    public int comment_total;
    public String child_category; // 标签 舞种
    public String child_category_txt; // 标签 舞种 标题
    public String avatar; // 用户头像
    public String distance;
    public String videopath;
    public String head_t;
    public String uid;
    public String name;
    public String good_total;
    public String sortindex;
    public String sorttitle;
    public int position_id;
    public String sorticon;
    /**
     * "-1" holds only for objects built without a value. JSON with an rsource key, or
     * convertVideoInfo, overwrites it.
     */
    public String rsource = "-1";
    public String rank; // 推荐位置
    public String rmodelid;// moduleid
    public String ruuid;//uuid
    public String strategyid;
    public String stick;
    public String frank;
    public String mindex;
    public String val;// 视频id
    public String examlpe;
    public String oid;
    public String vtype;
    public String recommend_pic;
    public String duration;
    public String isfollow;
    public String is_good;
    public String rtag;
    public int width;
    public int height;
    public String page;
    public String position;
    public String keyword;
    public String ushare;
    public String watchdate;
    public String watchtime;
    public int currentPlayTime;
    public int index_list_position;
    public int intouid;
    public int is_special;
    public boolean isBType;
    public boolean hasShowAds;

    public String tagbl; //话题标签
    public String lastindex;
    public String overtime;
    public String endid;
    public String buttom_name;
    /**
     * These starting values (buttom 0, buttom_open 1, more 1, view 0) stay whenever the JSON omits
     * the key, so absent flags read as these numbers and never as 0 across the board.
     */
    public int buttom = 0;
    public int buttom_open = 1;
    public int more = 1;
    public int view = 0;
    public String chot="0";
    public boolean isZan;

    public boolean isToComment;

    public  String open_time;
    public  String genre;
    public  String genre_txt;
    public String is_newfav;
    public int    fav_num;			//收藏量
    public String pc_uid;			//pc用户的id
    public String tempdate; 	//临时日期
    public int online ;
    public String time ;
    public boolean islastindex = false;
    public MMUAdInfo mmuAdInfo;
    public boolean bannershow = false;
    public String best;
    public String highlight;

    /**
     * 我关注选择推荐，选中状态   0 未选中  1 选中
     */
    public int selecttype = 0;

    /**
     * Parses one JSON object into a Videoinfo, matching keys to the public field names.
     */
    public static Videoinfo fromJson(String json){
        return JSON.parseObject(json, Videoinfo.class);
    }

    public static String tojsonString(Videoinfo homeInfo){
        return JSON.toJSONString(homeInfo);
    }

    public NativeADDataRef adGDTDataRef;//广点通广告
    /**
     * Fully qualified because the simple name NativeADDataRef already refers to the imported type
     * used in the field above.
     */
    public com.iflytek.voiceads.NativeADDataRef adVoiceDataRef;//讯飞广告
    public AdDataInfo ad;

    /**
     * Envelope for a home-feed response. Each list field takes the JSON array with the same key
     * name, and a key missing from the JSON leaves its list null.
     */
    public static class HomeInfoRequestData{
        public  ArrayList<Videoinfo> hot;
        public  ArrayList<Videoinfo> follow;
        public  ArrayList<Videoinfo> share;//分享
        public  ArrayList<Videoinfo> choice;
        public  ArrayList<Videoinfo> ixdatia;
        public  ArrayList<Videoinfo> news;
        public  ArrayList<Videoinfo> today;//最新视频
        public  ArrayList<Indexlist> index_list;//索引
        public ArrayList<Recommend> recommend;

        public static HomeInfoRequestData Jsontoclass(String json){
            return JSON.parseObject(json, HomeInfoRequestData.class);
        }

        /**
         * Has no fields, so each entry in the recommend array parses into an empty object, and
         * whatever keys it held are dropped.
         */
        public static class Recommend implements Serializable {
        }
    }

    public static class Indexlist{
        public String title;
        public String index;
        public String icon;
        public String buttom_name;
        public int buttom = 0;
        public int buttom_open = 1;
        public int more = 1;
        public int view = 0;
        /**
         * Unlike the other string fields here, it starts as "" rather than null when the JSON has
         * no endid.
         */
        public String endid = "";
        public static Indexlist fromjson(String json){
            return JSON.parseObject(json, Indexlist.class);
        }
    }
    /**
     * Envelope for one paged video list. endid is the string returned with the page.
     */
    public static class VideoinfoRequestData{
        public  ArrayList<Videoinfo> datas;
        public int pagesize;
        public String msg;
        public String endid;

        public static VideoinfoRequestData fromjson(String json){
            return JSON.parseObject(json, VideoinfoRequestData.class);
        }

        public static String tojson(VideoinfoRequestData homeInfo){
            return JSON.toJSONString(homeInfo);
        }
    }
}
