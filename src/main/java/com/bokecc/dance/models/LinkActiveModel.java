package com.bokecc.dance.models;

import java.io.Serializable;

public class LinkActiveModel implements Serializable {
    public String active_device_type;
    public String ad_code;
    public AdContentBean ad_content;
    public String ad_content_id;
    public String H5_url;
    public String img_url;
    public String pkg_name;
    public String request_id;
    public String uri_scheme;

    public String getActive_device_type() {
        return active_device_type;
    }

    public String getAd_code() {
        return ad_code;
    }

    public AdContentBean getAd_content() {
        return ad_content;
    }

    public String getAd_content_id() {
        return ad_content_id;
    }

    public String getH5_url() {
        return H5_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getUri_scheme() {
        return uri_scheme;
    }

    public static class AdContentBean implements Serializable {
        public String title;
        public String sub_title;

        public String getTitle() {
            return title;
        }

        public String getSub_title() {
            return sub_title;
        }
    }
}
