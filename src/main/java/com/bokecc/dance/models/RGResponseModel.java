package com.bokecc.dance.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RGResponseModel implements Serializable {
    public int ad_type;
    public String apkname;
    public List<ClickBean> click;
    public String desc;
    public String dplurl;
    public ImgBean img;
    @SerializedName("package")
    public String packageX;
    public List<PvBean> pv;
    public String target;
    public String title;

    public static class ClickBean implements Serializable {
        public String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ImgBean implements Serializable {
        public String src;
        public int w;
        public int h;

        public String getSrc() {
            return src;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }

    public static class PvBean implements Serializable {
        public String url;

        public String getUrl() {
            return url;
        }
    }

    public int getAd_type() {
        return ad_type;
    }

    public String getApkname() {
        return apkname;
    }

    public List<ClickBean> getClick() {
        return click;
    }

    public String getDesc() {
        return desc;
    }

    public String getDplurl() {
        return dplurl;
    }

    public ImgBean getImg() {
        return img;
    }

    public String getPackageX() {
        return packageX;
    }

    public List<PvBean> getPv() {
        return pv;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public static RGResponseModel fromGson(String json) {
        return new Gson().fromJson(json, RGResponseModel.class);
    }
}
