package com.bokecc.dance.models;

import java.util.List;

import com.google.gson.Gson;

import java.io.Serializable;

public class HTResponseModel implements Serializable {

    public static HTResponseModel fromGson(String json) {
        return new Gson().fromJson(json, HTResponseModel.class);
    }
    public AdDataBean adData;

    public AdDataBean getAdData() {
        return adData;
    }

    public static class AdDataBean implements Serializable {
        public String adInfo;
        public String adType;
        public List<String> clickFollowURL;
        public String clickURL;
        public String deepLink;
        public int h;
        public String mainImg;
        public List<String> showFollowURL;
        public String title;
        public int w;

        public String getAdInfo() {
            return adInfo;
        }

        public String getAdType() {
            return adType;
        }

        public List<String> getClickFollowURL() {
            return clickFollowURL;
        }

        public String getClickURL() {
            return clickURL;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public int getH() {
            return h;
        }

        public String getMainImg() {
            return mainImg;
        }

        public List<String> getShowFollowURL() {
            return showFollowURL;
        }

        public String getTitle() {
            return title;
        }

        public int getW() {
            return w;
        }
    }
}
