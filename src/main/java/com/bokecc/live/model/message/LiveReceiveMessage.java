package com.bokecc.live.model.message;

import com.alibaba.fastjson.JSON;

public class LiveReceiveMessage extends BaseMessage {
    private String uid;
    private String n;
    private String h;
    private String l;
    private String c;
    private String o_n;
    private String gid;
    private String g_c;
    private int g_v;

    public static LiveReceiveMessage fromJson(String json) {
        return JSON.parseObject(json, LiveReceiveMessage.class);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getO_n() {
        return o_n;
    }

    public void setO_n(String o_n) {
        this.o_n = o_n;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getG_c() {
        return g_c;
    }

    public void setG_c(String g_c) {
        this.g_c = g_c;
    }

    public int getG_v() {
        return g_v;
    }

    public void setG_v(int g_v) {
        this.g_v = g_v;
    }
}
