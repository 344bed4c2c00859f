package com.bokecc.live.model.message;

public class OnlineUser {
    private String uid;
    private String h;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }
}
