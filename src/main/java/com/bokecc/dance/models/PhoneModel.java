package com.bokecc.dance.models;

import java.io.Serializable;

public class PhoneModel implements Serializable {
    public String avatar;
    public String id;
    public String is_follow;
    public String level;
    public int level_teach;
    public String name;
    public String phone;
    public String raw_name;
    public int type;
}
