/*
 * Serializable record built from JSON by Gson, which maps keys onto the public fields by name. It
 * has one derived check on the is_follow flag and a nested MusiclistData type with its own parser.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

public class DanceSong implements Serializable {

    public int id;
    public String content;
    public String pid;
    public int type;
    public String keyword;
    public String is_follow;
    public String uid;
    public String pic;
    public String typename;
    public String tag;


    public String getIs_follow()
    {
        return is_follow;
    }

    public void setIs_follow(String is_follow){
        this.is_follow = is_follow;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private static final long serialVersionUID = -1L;

    /**
     * Creates a new Gson on each call; null content yields null.
     */
    public static DanceSong fromJson(String content){
        return new Gson().fromJson(content,DanceSong.class);
    }

    /**
     * True only when is_follow is exactly "1"; null, empty or any other text gives false.
     */
    public boolean isHasFollow(){
        boolean isFollow = false;
        if(!TextUtils.isEmpty(is_follow) && "1".equals(is_follow)){
            isFollow = true;
        }
        return isFollow;
    }

    /**
     * A standalone type parsed on its own; no DanceSong field refers to it.
     */
    public static class MusiclistData {
        //音乐列表
        public int type;
        public String title;
        public String index;

        public static MusiclistData fromJson(String content){
            return new Gson().fromJson(content,MusiclistData.class);
        }
    }


}
