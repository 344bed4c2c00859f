package com.bokecc.dance.models;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.List;

public class WLKModel implements Serializable {
    public String adtype;
    public List<String> cm;
    public String descprtion;
    public List<String> img;
    public String lp;
    public List<String> pm;
    public String title;

    public String getAdtype() {
        return adtype;
    }

    public List<String> getCm() {
        return cm;
    }

    public String getDescprtion() {
        return descprtion;
    }

    public List<String> getImg() {
        return img;
    }

    public String getLp() {
        return lp;
    }

    public List<String> getPm() {
        return pm;
    }

    public String getTitle() {
        return title;
    }

    public static WLKModel fromJson(String json) {
        return new Gson().fromJson(json, WLKModel.class);
    }
}
