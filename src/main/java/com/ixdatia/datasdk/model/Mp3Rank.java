package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class Mp3Rank implements Serializable {
    public String creatTime;
    public long datetime;
    public String duration;
    public String id;
    public boolean isDownload;
    public long lduration;
    public String mimetype;
    public String mp3url;
    public String name;
    public String path;
    public int selecttype;
    public long size;
    public String team;
    public int type;
    public String ument_action;
    public int vHeight;
    public int vWidth;
}
