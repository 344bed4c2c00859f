/*
 * Serializable user profile whose public fields Gson fills by matching JSON keys to field names
 * through fromJson. It has no other behavior.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Profileinfo implements Serializable {

    public int id;
    public String name;
    public String type;
    public String avatar;
    public String sign;
    /**
     * Counts such as fav_num, follow_num, video_num and fans_num are declared as Strings, while
     * flower_num, flower_video_num and medal_goods_diff are ints, and Gson reads each key as its
     * declared type.
     */
    public String fav_num;
    public String space_pic;
    public int pid;
    public String province;
    public String city;
    public String keyword;
    public String follow_num;
    public String is_admin;
    public String signature;
    public String avatar_big;
    public String level;
    public String teamid;
    public String team_name;
    public String invite_h5;
    public String invitecode_h5;
    public String head_medal;
    public int level_teach;
    public String is_follow;
    public String head_effect;
    public String head_effect_url;
    public String head_show_effect;
    public String first_lite;
    public String lite_effect;
    public String video_num;
    public String fans_num;
    public String lite_mp3;

    public String lite_event_bubble;
    public String lite_event_bubble_id;
    public String lite_event_bubble_url;
    public String lite_event_bubble_switch;
    public String medal_event_taskid;
    public String medal_event_bubble;
    public String medal_goods_taskid;
    public String medal_goods_bubble;
    public int medal_goods_diff;
    public int flower_video_num;
    public int flower_num;
    public String kol_h5;

    public int goods_receive;


    /**
     * An explicit value stops Java serialization from deriving one from the class shape, so adding
     * or removing fields keeps the same id.
     */
    private static final long serialVersionUID = -1L;

    /**
     * A new Gson is built on each call, and keys with no matching field are ignored.
     */
    public static Profileinfo fromJson(String content){
        return new Gson().fromJson(content,Profileinfo.class);
    }



}
