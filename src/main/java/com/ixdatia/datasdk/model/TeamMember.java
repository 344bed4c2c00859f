package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TeamMember implements Serializable {
    public String uid;
    public String name;
    public String avatar;
    public String level;
    public String is_admin;
}
