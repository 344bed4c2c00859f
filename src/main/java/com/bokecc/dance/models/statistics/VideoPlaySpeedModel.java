package com.bokecc.dance.models.statistics;

import java.io.Serializable;

public class VideoPlaySpeedModel implements Serializable {
    public String action;
    public String buffertime;
    public String cdn_source;
    public String client_module;
    public String isdownload;
    public String ishigh;
    public String isnew;
    public String lite;
    public String new_ac;
    public String old_ac;
    public String online;
    public String percent;
    public String playid;
    public String playtime;
    public String rate;
    public String source;
    public String vid;
    public String videotype;
}
