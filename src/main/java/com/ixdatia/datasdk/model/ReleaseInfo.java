package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class ReleaseInfo implements Serializable {
    public int force;
    public String info;
    public String md5;
    public String newVersion;
    public String update;
    public String url;
    public String version;
}
