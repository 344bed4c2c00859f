package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class ActiveModel implements Serializable {
    public String content;
    public int displayedCount;
    public String effect_id;
    public String id;
    public String mp3id;
    public String num;
    public String pic;
    public String screen_type;
    public String share_url;
    public int show_time;
    public String show_url;
    public String time;
    public String title;
    public String type;
    public String val;
    public String video_url;

    public String getContent() {
        return content;
    }

    public int getDisplayedCount() {
        return displayedCount;
    }

    public String getEffect_id() {
        return effect_id;
    }

    public void setEffect_id(String effect_id) {
        this.effect_id = effect_id;
    }

    public String getId() {
        return id;
    }

    public String getMp3id() {
        return mp3id;
    }

    public void setMp3id(String mp3id) {
        this.mp3id = mp3id;
    }

    public String getNum() {
        return num;
    }

    public String getPic() {
        return pic;
    }

    public String getScreen_type() {
        return screen_type;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getShow_time() {
        return show_time;
    }

    public String getShow_url() {
        return show_url;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVal() {
        return val;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setDisplayedCount(int displayedCount) {
        this.displayedCount = displayedCount;
    }
}
