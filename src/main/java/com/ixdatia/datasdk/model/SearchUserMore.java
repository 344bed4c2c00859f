package com.ixdatia.datasdk.model;

public class SearchUserMore extends RecommendFollowModel {
    public int is_follow;
    public String name;

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getName() {
        return name;
    }
}
