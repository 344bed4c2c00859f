package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SearchUserModel implements Serializable {
    public String avatar;
    public String name;
    public String uid;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }
}
