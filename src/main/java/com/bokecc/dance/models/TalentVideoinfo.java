/*
 * fastjson-parsed records for a page of video data. TalentVideoinfo is a single video entry, and
 * TalentVideoinfoRequestData wraps a message, page size and Datas, which pairs an Infos header
 * with a list of Videoinfo. Infos holds counts, share text, activity, effect and music fields, the
 * viewer's like, follow and favourite flags as "1"/"0" strings, a Tags group of four Data entries
 * and an AdInfo. Each class is filled field by field from matching JSON keys; keys that are
 * missing leave Java defaults, except is_good, which starts at "0".
 */
package com.bokecc.dance.models;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

public class TalentVideoinfo implements Serializable {
    private static final long serialVersionUID = -1;
	public String id;
    public String title;
    public String pic;
    public String watchtime;
    public String vid;
    public String videourl;
    public String siteid;
    public String mp3url;
    public String best;
    public String hits_total;
    public String good_total;
    public boolean isZan;
    public int is_special;

    public static TalentVideoinfo fromJson(String json) {
        return JSON.parseObject(json, TalentVideoinfo.class);
    }

	public static class TalentVideoinfoRequestData {
		public String msg;
		public int pagesize;
		public TalentVideoinfo.Datas datas;
	}

	public static class Datas {
		public Infos info;
		/**
		 * Uses Videoinfo, not TalentVideoinfo, for the listed items.
		 */
		public ArrayList<Videoinfo> lists;
	}

	public static class AdInfo {
		public int ad_id;
		public int type;
		public int height;
		public int android_id;
	}
	
 public static class Tags {
	public Data category;
	public Data degree;
	public Data genre;
	public Data music;
}


/**
 * Shared by all four Tags fields; each holds its own id and name plus the id and name of its
 * parent.
 */
public static class Data {
	public String id;
	public String name;
	public String parent_id;
	public String parent_name;
}

public static class Infos {
	public String user_name;
	public String pid;
	public String pic;
	public String share_title;
	public String share_content;
	public int userid;
	public String child_category;
	public String parent_category;
	public String active_url;
	
	/* 点赞 数 */
	public String good_total;
	
	/* 是否点赞， 已经点赞为1，否则为 0 */
	public String is_good="0";
	
	/* 是否关注， 关注为1，未关注为 0 */
	public String isfollow;
	
	/* 是否收藏， 收藏为1，否则为 0 */
	public String is_newfav;
	
	public String keyword;
	public Tags tags;
	public AdInfo adinfo;
	public String effect_id;
	public String effect_name;
	public String effect_num;
	public String activity_id;
	public String activity_value;
	public String activity_des;
	public String activity_tab;
	
	/**
	 * Parses a lone Infos object, apart from the full response wrapper.
	 */
	public static Infos fromJson(String json) {
		return JSON.parseObject(json, Infos.class);
	}
	
	public int study_num;
	public int fav_num;
	
	public String comment_total;
	
	public int schedule;
	public int lite_genre;
	/**
	 * An int here, while TalentVideoinfo.hits_total is a String.
	 */
	public int hits_total;
	
	public String lite_mp3id;
	public String lite_mp3_name;
	public String lite_mp3_people;
	public String lite_mp3url;
	/**
	 * Two further Videoinfo lists next to Datas.lists; either is null when its key is absent from
	 * the JSON.
	 */
	public ArrayList<Videoinfo> user_small_list;
	public ArrayList<Videoinfo> small_list;
}

}
