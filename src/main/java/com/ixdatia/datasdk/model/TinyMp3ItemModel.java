package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TinyMp3ItemModel implements Serializable {
    public static final String NAME_BAN = "/banzou.mp3";
    public static final String NAME_LYRIC = "/lyric.lrc";
    public static final String NAME_YUAN = "/yuanchang.mp3";
    public static final int TYPE_GENRE_ACCOMPANY_LYRIC = 1;
    public static final int TYPE_GENRE_MUSIC = 0;

    public String effect_android;
    public String fromType;
    public int genre;
    public String id;
    public int is_fav;
    public String mp3url;
    public String name;
    public String path;
    public String pathBanzou;
    public String pathLyric;
    public String pathYuanChang;
    public String pic;
    public String showType;
    public String tag;

    public String getEffect_android() {
        return effect_android;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public int getGenre() {
        return genre;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public String getMp3url() {
        return mp3url;
    }

    public void setMp3url(String mp3url) {
        this.mp3url = mp3url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathBanzou() {
        return pathBanzou;
    }

    public void setPathBanzou(String pathBanzou) {
        this.pathBanzou = pathBanzou;
    }

    public String getPathLyric() {
        return pathLyric;
    }

    public String getPathYuanChang() {
        return pathYuanChang;
    }

    public void setPathYuanChang(String pathYuanChang) {
        this.pathYuanChang = pathYuanChang;
    }

    public String getPic() {
        return pic;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getTag() {
        return tag;
    }

    public void setPathLyric(String pathLyric) {
        this.pathLyric = pathLyric;
    }
}
