package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

public class TeamFeedModel implements Serializable {
    public String addtime;
    public String avatar;
    public String id;
    public String name;
    public List<String> pics;
    public String uid;
}
