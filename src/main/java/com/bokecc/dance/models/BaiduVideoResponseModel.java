package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class BaiduVideoResponseModel implements Serializable {
    public List<BidBean> bid;

    public static BaiduVideoResponseModel fromGson(String json) {
        return new Gson().fromJson(json, BaiduVideoResponseModel.class);
    }

    public List<BidBean> getBid() {
        return bid;
    }

    public static class BidBean implements Serializable {
        public String admvideo;

        public String getAdmvideo() {
            return admvideo;
        }
    }
}
