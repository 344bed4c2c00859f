package com.ixdatia.datasdk.model;

import com.google.gson.Gson;
import java.io.Serializable;

public class Account implements Serializable {
    public String age_range;
    public String avatar;
    public String birthdate;
    public String dance_level;
    public String dance_role;
    public String gender;
    public String groupid;
    public String id;
    public String level;
    public String name;
    public String next_sign;
    public String openid;
    public String expireTime;
    public String sign;
    public String signature;
    public String token;
    public String type;
    public String unionid;

    public static Account fromJson(String json) {
        try {
            return new Gson().fromJson(json, Account.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonString(Account account) {
        return new Gson().toJson(account);
    }
}
