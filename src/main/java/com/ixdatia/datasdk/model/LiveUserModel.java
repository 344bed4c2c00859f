package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class LiveUserModel implements Serializable {
    public String avatar;
    public String name;
    public String online;
    public String open_time;
    public String pic;
    public String uid;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getOnline() {
        return online;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getPic() {
        return pic;
    }

    public String getUid() {
        return uid;
    }
}
