package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

public class TeamInfo implements Serializable {
    public String address;
    public String avatar;
    public String city_ranking;
    public String id;
    public boolean isPadding;
    public String is_admin;
    public String is_member;
    public String issign;
    public String last_num;
    public List<MembersBean> members;
    public String name;
    public String photo;
    public String pic;
    public String self_teamid;
    public String share_url;
    public String status;
    public String team_name;
    public String teamid;
    public String total_user;
    public String uid;
    public String uptime;
    public String username;
    public String verify_message;
    public String week_active;

    public static class MembersBean implements Serializable {
        public String avatar;
        public String uid;

        public String getAvatar() {
            return avatar;
        }

        public String getUid() {
            return uid;
        }
    }
}
