package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class AiclicashResponseModel implements Serializable {
    public AdsBean ads;

    public static AiclicashResponseModel fromGson(String json) {
        return new Gson().fromJson(json, AiclicashResponseModel.class);
    }

    public AdsBean getAds() {
        return ads;
    }

    public static class AdsBean implements Serializable {
        public NativeMaterialBean native_material;

        public NativeMaterialBean getNative_material() {
            return native_material;
        }
    }

    public static class NativeMaterialBean implements Serializable {
        public String text_icon_snippet;

        public String getText_icon_snippet() {
            return text_icon_snippet;
        }
    }

    public static class TextIconSnippet implements Serializable {
        public String c_url;
        public List<String> clk;
        public String desc;
        public List<String> imp;
        public String title;
        public String url;

        public static TextIconSnippet fromGson(String json) {
            return new Gson().fromJson(json, TextIconSnippet.class);
        }

        public String getC_url() {
            return c_url;
        }

        public List<String> getClk() {
            return clk;
        }

        public String getDesc() {
            return desc;
        }

        public List<String> getImp() {
            return imp;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
