package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class TouTiaoResponseModel implements Serializable {
    public List<AdsBean> ads;

    public static TouTiaoResponseModel fromGson(String json) {
        return new Gson().fromJson(json, TouTiaoResponseModel.class);
    }

    public List<AdsBean> getAds() {
        return ads;
    }

    public static class AdsBean implements Serializable {
        public CreativeBean creative;

        public CreativeBean getCreative() {
            return creative;
        }
    }

    public static class CreativeBean implements Serializable {
        public String title;
        public String description;
        public ImageBean image;
        public List<String> show_url;
        public List<String> click_url;
        public String target_url;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public ImageBean getImage() {
            return image;
        }

        public List<String> getShow_url() {
            return show_url;
        }

        public List<String> getClick_url() {
            return click_url;
        }

        public String getTarget_url() {
            return target_url;
        }
    }

    public static class ImageBean implements Serializable {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
