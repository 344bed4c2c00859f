package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    public String avatar;
    public String city;
    public int fans_num;
    public int follow_num;
    public String id;
    public int is_follow;
    public String keyword;
    public String level;
    public String level_teach;
    public String name;
    public String province;
    public String signature;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public int getFans_num() {
        return fans_num;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLevel() {
        return level;
    }

    public String getLevel_teach() {
        return level_teach;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public String getSignature() {
        return signature;
    }
}
