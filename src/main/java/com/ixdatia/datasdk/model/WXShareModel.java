package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class WXShareModel implements Serializable {
    public PlayShareBean play_share;
    public String share_pic;
    public String share_title;

    public PlayShareBean getPlay_share() {
        return play_share;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public String getShare_title() {
        return share_title;
    }

    public static class PlayShareBean implements Serializable {
        public String meta_name;
        public String page;

        public String getMeta_name() {
            return meta_name;
        }

        public String getPage() {
            return page;
        }
    }
}
