package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class RecommendFollowModel implements Serializable {
    public String avatar;
    public String content;
    public String title;
    public String type;
    public String userid;
    public boolean hasFollow;
    public boolean uiChecked;

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isHasFollow() {
        return hasFollow;
    }

    public void setHasFollow(boolean hasFollow) {
        this.hasFollow = hasFollow;
    }

    public void setUiChecked(boolean uiChecked) {
        this.uiChecked = uiChecked;
    }
}
