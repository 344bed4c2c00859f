package com.bokecc.live.model.message;

import com.alibaba.fastjson.JSON;

public class LiveSendMessage extends BaseMessage {
    private String uu;
    private String uid;
    private String l;
    private String n;
    private String c;

    public static String toJson(LiveSendMessage message) {
        return JSON.toJSONString(message);
    }

    public String getUu() {
        return uu;
    }

    public void setUu(String uu) {
        this.uu = uu;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }
}
